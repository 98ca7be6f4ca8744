package talvatra;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

/**
 * A group of buttons that get one width, that of the widest, once complete.
 */
public final class ButtonBar {
    private final List<Button> buttons = new ArrayList<>();

    private ButtonBar() {
    }

    @NotNull
    public static ButtonBar create() {
        return new ButtonBar();
    }

    public void add(@NotNull Button button) {
        buttons.add(button);
    }

    public void complete() {
        int width = 0;
        for (Button button : buttons) {
            width = Math.max(width, button.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
        }
        for (Button button : buttons) {
            final GridData data = button.getLayoutData() instanceof GridData grid ? grid : new GridData();
            data.widthHint = width;
            button.setLayoutData(data);
        }
    }

    private org.eclipse.swt.widgets.Composite area;

    /** A bar whose addButton puts the buttons into area, in the order added. */
    @NotNull
    public static ButtonBar create(@NotNull org.eclipse.swt.widgets.Composite area) {
        final ButtonBar bar = new ButtonBar();
        bar.area = area;
        return bar;
    }

    /** A button in this bar's area that shows and performs the action; Cancel also answers Escape. */
    @NotNull
    public Button addButton(@NotNull ColumnFactoryBase action, @NotNull ButtonRole role) {
        final Button button = new Button(area, SWT.PUSH);
        action.attach(button);
        button.addListener(SWT.Selection, e -> action.perform());
        if (role == ButtonRole.CANCEL) {
            area.getShell().addListener(SWT.Traverse, e -> {
                if (e.detail == SWT.TRAVERSE_ESCAPE && button.isEnabled()) {
                    e.doit = false;
                    action.perform();
                }
            });
        }
        add(button);
        return button;
    }

    @NotNull
    public List<Button> getButtons() {
        return List.copyOf(buttons);
    }
}
