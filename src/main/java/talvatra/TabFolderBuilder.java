package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.jetbrains.annotations.NotNull;

/**
 * Builds a tab folder whose tabs are composites filled by their single child.
 */
public final class TabFolderBuilder {
    private final TabFolder folder;

    private TabFolderBuilder(@NotNull Composite parent) {
        folder = new TabFolder(parent, SWT.TOP);
    }

    @NotNull
    public static TabFolderBuilder create(@NotNull Composite parent) {
        return new TabFolderBuilder(parent);
    }

    /** Adds a tab with the label; its content goes into the returned composite. */
    @NotNull
    public Composite addTab(@NotNull String label) {
        final TabItem item = new TabItem(folder, SWT.NONE);
        item.setText(Internationalization.translate(label, WidgetType.label, null));
        final Composite composite = new Composite(folder, SWT.NONE);
        final FillLayout layout = new FillLayout();
        layout.marginWidth = layout.marginHeight = 8;
        composite.setLayout(layout);
        item.setControl(composite);
        return composite;
    }

    @NotNull
    public Control getControl() {
        return folder;
    }
}
