package talvatra;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog that leads through pages (steps) listed on its left, with Back, Next (Finish on the
 * last enabled page) and Cancel, a job status line and an optional content area below the pages
 * that can be expanded and collapsed. Subclasses make their pages in createItemPanels.
 */
public abstract class WizardDialog implements JobPanelHost, DialogHandle {
    public static final int CANCEL = -1;
    /** The result of Finish on the last page. */
    public static final int FINISH = 2;
    /** Window bounds by dialog id, so a dialog opens again where it was closed. */
    private static final Map<String, Rectangle> bounds = new HashMap<>();

    private final String dialogId;
    @Nullable
    private final Badge icon;
    private final Authentication authentication;
    private final List<WizardStepPage> pages = new ArrayList<>();
    private final Map<WizardStepPage, Control> controls = new HashMap<>();
    private final Set<WizardStep> disabled = new HashSet<>();
    private Shell shell;
    private Label header;
    private org.eclipse.swt.widgets.List pageList;
    private Composite pageArea;
    private Control content;
    private Label status;
    private Composite buttonBar;
    private Button back;
    private Button next;
    private WizardStepPage current;
    /** The page whose Next was pressed last; goNext moves on from it. */
    private WizardStepPage confirmed;
    private boolean expanded;
    /** Actions added before the button bar was made. */
    private final List<Action> pendingActions = new ArrayList<>();
    private boolean closed;

    protected WizardDialog(@NotNull String dialogId, @Nullable Badge icon, @NotNull Authentication authentication) {
        this.dialogId = dialogId;
        this.icon = icon;
        this.authentication = authentication;
    }

    protected abstract void createItemPanels();

    protected abstract ModelProvider getModelProvider();

    protected abstract Control createContentControl(Composite parent);

    protected abstract void applyVisibility(boolean visible);

    /** Builds the (not yet visible) window and the pages; SWT thread. */
    protected void initialize() {
        shell = new Shell(authentication.getShell(), SWT.DIALOG_TRIM | SWT.RESIZE);
        if (icon != null && icon.getImage() != null) {
            shell.setImage(icon.getImage());
        }
        shell.setLayout(new GridLayout(2, false));
        shell.addListener(SWT.Close, e -> {
            e.doit = false;
            close(CANCEL);
        });
        header = new Label(shell, SWT.WRAP);
        header.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
        pageList = new org.eclipse.swt.widgets.List(shell, SWT.BORDER | SWT.SINGLE);
        pageList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
        pageList.addListener(SWT.Selection, e -> {
            final int index = pageList.getSelectionIndex();
            if (current == null || !status.getText().isEmpty()) {
                // no page is shown yet, or a job prepares the pages
                pageList.setSelection(pages.indexOf(current));
                return;
            }
            if (index >= 0 && pages.get(index) == current) {
                return;
            }
            if (index >= 0 && !disabled.contains(pages.get(index))) {
                selectPage(pages.get(index));
                pages.get(index).onSelected();
                // the picked page stays shown, also when its callback reran its step and showed the next
                selectPage(pages.get(index));
            } else if (current != null) {
                pageList.setSelection(pages.indexOf(current));
            }
        });
        final Composite right = new Composite(shell, SWT.NONE);
        right.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        right.setLayout(new GridLayout(1, false));
        pageArea = new Composite(right, SWT.NONE);
        pageArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        pageArea.setLayout(new StackLayout());
        content = createContentControl(right);
        if (content != null) {
            final GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
            data.exclude = true;
            content.setLayoutData(data);
            content.setVisible(false);
        }
        status = new Label(shell, SWT.NONE);
        status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        buttonBar = new Composite(shell, SWT.NONE);
        buttonBar.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 2, 1));
        buttonBar.setLayout(new GridLayout(0, false));
        back = addButton("< Back", SWT.PUSH);
        back.addListener(SWT.Selection, e -> {
            final WizardStepPage page = findEnabled(pages.indexOf(current) - 1, -1);
            if (page != null) {
                selectPage(page);
                page.onSelected();
                selectPage(page);
            }
        });
        next = addButton("Next >", SWT.PUSH);
        next.addListener(SWT.Selection, e -> {
            if (current != null) {
                confirmed = current;
                current.onDeselected();
            }
        });
        shell.setDefaultButton(next);
        addButton("Cancel", SWT.PUSH).addListener(SWT.Selection, e -> close(CANCEL));
        pendingActions.forEach(this::addAction);
        pendingActions.clear();

        createItemPanels();
        for (WizardStepPage page : pages) {
            pageList.add(page.getName());
            final Composite holder = new Composite(pageArea, SWT.NONE);
            holder.setLayout(new org.eclipse.swt.layout.FillLayout());
            page.setNode(new PageNode(holder));
            page.createControl(holder);
            final Control override = page.getOverrideControl();
            controls.put(page, override != null && override.getParent() == pageArea ? override : holder);
        }
    }

    /**
     * Adds a button for the action in front of the button bar (a toggle for a checkable action);
     * pressing it performs the action.
     */
    public void addAction(@NotNull Action action) {
        if (buttonBar == null) {
            pendingActions.add(action);
            return;
        }
        final Button button = addButton(action.getLabel(), action.isCheckable() ? SWT.TOGGLE : SWT.PUSH);
        button.moveAbove(null);
        action.attach(button);
        if (action instanceof BaseAction baseAction) {
            button.setToolTipText(baseAction.getToolTip());
        }
        button.setSelection(action.isChecked());
        button.addListener(SWT.Selection, e -> {
            action.perform();
            button.setSelection(action.isChecked());
        });
    }

    private Button addButton(String text, int style) {
        final Button button = new Button(buttonBar, style);
        button.setText(text);
        ((GridLayout) buttonBar.getLayout()).numColumns++;
        return button;
    }

    @Override
    public void open() {
        shell.setSize(720, 520);
        final Rectangle last = bounds.get(dialogId);
        if (last != null) {
            shell.setBounds(last);
        }
        if (current == null && !pages.isEmpty()) {
            selectPage(pages.get(0));
        }
        shell.open();
        onShellReady(shell);
    }

    /** Called once the window is open. */
    protected void onShellReady(@NotNull Shell shell) {
    }

    /** Ends the dialog with code (FINISH or CANCEL); later calls do nothing. */
    @Override
    public void close(int code) {
        if (closed) {
            return;
        }
        closed = true;
        onClose();
        handleResult(code);
    }

    /** The dialog is closing; the window is still there. */
    protected void onClose() {
        if (shell != null && !shell.isDisposed()) {
            bounds.put(dialogId, shell.getBounds());
        }
    }

    /** Takes the result of the closed dialog; this one disposes the window. */
    protected void handleResult(int code) {
        if (shell != null && !shell.isDisposed()) {
            shell.dispose();
        }
    }

    @Override
    public boolean isDisposed() {
        return shell == null || shell.isDisposed();
    }

    public Shell getShell() {
        return shell;
    }

    public Label getHeader() {
        return header;
    }

    public void setTitle(@NotNull String title) {
        shell.setText(title);
    }

    @NotNull
    public Authentication getAuthentication() {
        return authentication;
    }

    public WizardStepPage getCurrentPage() {
        return current;
    }

    void addPage(@NotNull WizardStepPage page) {
        pages.add(page);
    }

    /** Shows the page (no page callbacks) with the focus in it. */
    public void selectPage(@NotNull WizardStep step) {
        final WizardStepPage page = (WizardStepPage) step;
        current = page;
        ((StackLayout) pageArea.getLayout()).topControl = controls.get(page);
        pageArea.layout(true, true);
        pageList.setSelection(pages.indexOf(page));
        updateButtons();
        controls.get(page).setFocus();
    }

    public void setStepEnabled(@NotNull WizardStep step, boolean enabled) {
        if (enabled ? disabled.remove(step) : disabled.add(step)) {
            final int index = pages.indexOf(step);
            pageList.setItem(index, enabled ? step.getName() : "(" + step.getName() + ")");
            updateButtons();
        }
    }

    /** After Next: moves to the following enabled page unless the dialog moved already; Finish on the last one. */
    public void goNext() {
        if (current != confirmed) {
            return;
        }
        final WizardStepPage page = findEnabled(pages.indexOf(current) + 1, 1);
        if (page != null) {
            selectPage(page);
        } else {
            close(FINISH);
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        if (content != null) {
            ((GridData) content.getLayoutData()).exclude = !expanded;
            content.setVisible(expanded);
            content.getParent().layout(true, true);
        }
        applyVisibility(expanded);
    }

    @Override
    public void setJobStatus(@Nullable String text) {
        if (!isDisposed()) {
            status.setText(text != null ? text : "");
            next.setEnabled(text == null && current != null);
        }
    }

    @Nullable
    private WizardStepPage findEnabled(int from, int step) {
        for (int i = from; i >= 0 && i < pages.size(); i += step) {
            if (!disabled.contains(pages.get(i))) {
                return pages.get(i);
            }
        }
        return null;
    }

    private void updateButtons() {
        back.setEnabled(current != null && findEnabled(pages.indexOf(current) - 1, -1) != null);
        next.setText(current != null && findEnabled(pages.indexOf(current) + 1, 1) == null ? "Finish" : "Next >");
        next.setEnabled(current != null && status.getText().isEmpty());
        buttonBar.layout();
    }
}
