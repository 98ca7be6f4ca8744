/*
 * Opens a separate compare window for two sides. The constructor builds the controls and creates
 * the model, whose listener posts show to the UI thread. The sides are then read on a background
 * thread. show pushes the model's current contents into the viewer and decides whether Edit is
 * allowed. Toggling Edit switches the model's read-only state. Unchecking Edit or closing the
 * window with unsaved edits goes through askSave, which may write the right file and reload that
 * side.
 */
package talvatra;

import com.miratra.q.io.FileContent;
import com.miratra.q.io.FileEntry;
import com.miratra.q.io.FileInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A window comparing two sides with a {@link CompareModel} in a {@link DiffViewer}: folded
 * unchanged runs unfold on a click; with "Edit" the right side unfolds and can be edited, and
 * closing with unsaved edits asks a {@link SaveChangesDialog}. {@link #open} is the entry for any
 * compare of two sides.
 */
public final class CompareWindow {
    private static final Logger log = LoggerFactory.getLogger("sc.changesview");

    private final Shell shell;
    private final DiffViewer viewer;
    private final CompareModel model;
    private final Button edit;
    private final FileEntry rightFile;
    /**
     * Set by any edit to the right side. Cleared by show and after the save question is answered,
     * and checked before leaving edit mode or closing.
     */
    private boolean dirty;

    private CompareWindow(Shell parent, FileEntry leftFile, FileContent left, FileInfo leftInfo, FileEntry rightFile, FileContent right, FileInfo rightInfo, boolean rightEditable) {
        this.rightFile = rightFile;
        shell = new Shell(parent, SWT.SHELL_TRIM);
        shell.setText(Internationalization.translate("Compare", WidgetType.label, null) + ": " + leftInfo.title() + " - " + rightInfo.title());
        shell.setLayout(new GridLayout(1, false));
        viewer = new DiffViewer(shell, false, true, false, true, true, false, EditorTheme.DEFAULT, null, null) {
            @Override
            protected Control createLeftPanel(@NotNull Composite parent) {
                return null;
            }

            @Override
            protected Control createRightPanel(@NotNull Composite parent) {
                return null;
            }
        };
        viewer.setTitles(leftInfo.title(), rightInfo.title());
        final Composite buttons = new Composite(shell, SWT.NONE);
        buttons.setLayout(new GridLayout(2, false));
        edit = new Button(buttons, SWT.CHECK);
        edit.setText(Internationalization.translate("Edit", WidgetType.button, null));
        // Edit stays disabled until show finds loaded contents whose input marks the right side as
        // editable.
        edit.setEnabled(false);
        final Button all = new Button(buttons, SWT.PUSH);
        all.setText(Internationalization.translate("Show All Lines", WidgetType.button, null));
        model = new CompareModel(leftFile, left, leftInfo, rightFile, right, rightInfo, rightEditable, new DiffListener() {
            @Override
            public void changed() {
                // The listener can be called from the loading thread, so show is queued on the UI
                // thread.
                SwtDisplay.asyncExec(CompareWindow.this::show);
            }

            @Override
            public void updated(Object calculationData) {
                SwtDisplay.asyncExec(CompareWindow.this::show);
            }
        });
        // The model starts read-only, so unchanged runs are folded until the user chooses Edit.
        model.setReadOnly(true);
        viewer.setFoldHandler(fold -> {
            final HunkMarker marker = (HunkMarker) fold[1];
            final DiffContentsInfo current = model.getCurrentContents();
            if (current != null && model.applyEdit(current, VisibilityAction.EXPAND, fold[0] == Side.LEFT ? marker.from() : -1, fold[0] == Side.RIGHT ? marker.from() : -1)) {
                // The viewer is redrawn only when applyEdit reports that the visibility changed.
                show();
            }
        });
        viewer.addRightEditListener(() -> dirty = true);
        all.addListener(SWT.Selection, e -> {
            final DiffContentsInfo current = model.getCurrentContents();
            if (current != null && model.applyEdit(current, VisibilityAction.EXPAND_ALL, -1, -1)) {
                show();
            }
        });
        edit.addListener(SWT.Selection, e -> {
            // If the user unchecks Edit with unsaved edits and then cancels the save question, the
            // box is checked again and edit mode stays on.
            if (!edit.getSelection() && dirty && !askSave()) {
                edit.setSelection(true);
                return;
            }
            model.setReadOnly(!edit.getSelection());
            viewer.setEditable(edit.getSelection());
            // "Show All Lines" works only while read-only, so it is disabled during editing.
            all.setEnabled(!edit.getSelection());
            show();
        });
        // The close is vetoed only when there are unsaved edits and the user cancels the save
        // question.
        shell.addListener(SWT.Close, e -> e.doit = !dirty || askSave());
        shell.setSize(1000, 700);
        shell.open();
        // The window is opened before the sides are read, so it appears at once and fills in when
        // loading ends.
        load(true);
    }

    /**
     * Opens a window comparing left with right. A null content is a side that does not exist;
     * the right side can be edited and saved to rightFile when rightEditable. Must run on the UI
     * thread; the sides are read in the background.
     */
    @NotNull
    public static CompareWindow open(@NotNull Shell parent, @NotNull FileEntry leftFile, @Nullable FileContent left, @NotNull FileInfo leftInfo,
                                     @NotNull FileEntry rightFile, @Nullable FileContent right, @NotNull FileInfo rightInfo, boolean rightEditable) {
        return new CompareWindow(parent, leftFile, left, leftInfo, rightFile, right, rightInfo, rightEditable);
    }

    private static void message(Shell parent, String text) {
        final MessageBox box = new MessageBox(parent, SWT.ICON_INFORMATION | SWT.OK);
        box.setText(Internationalization.translate("Compare", WidgetType.label, null));
        box.setMessage(text);
        box.open();
    }

    @NotNull
    public Shell getShell() {
        return shell;
    }

    private void load(boolean initial) {
        final Thread thread = new Thread(() -> {
            try {
                // The shell's disposed state is the cancel check, so the load can stop once the
                // window has closed.
                model.load(initial, shell::isDisposed);
            } catch (OperationCancelledException e) {
                log.info("Compare cancelled");
            } catch (RuntimeException e) {
                log.error("Compare failed", e);
                // The error is shown on the UI thread, and only if the window still exists.
                SwtDisplay.asyncExec(() -> {
                    if (!shell.isDisposed()) {
                        message(shell, "The compare failed: " + e.getMessage());
                    }
                });
            }
        }, "compare");
        // As a daemon thread, a running compare does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    private void show() {
        if (shell.isDisposed()) {
            return;
        }
        // The contents can be null before the first load finishes; in that case Edit stays
        // disabled.
        final DiffContents contents = (DiffContents) model.getCurrentContents();
        viewer.showContents(contents);
        edit.setEnabled(contents != null && contents.input.rightEditable);
        // The tooltip is set only when the input gives a reason why editing is disabled.
        if (contents != null && contents.input.disabledReason != null) {
            edit.setToolTipText(contents.input.disabledReason);
        }
        // Showing replaces the viewer's text, so earlier edits no longer count as unsaved.
        dirty = false;
    }

    /** Asks whether to save the edited right side; false when the user cancelled. */
    private boolean askSave() {
        // The edited text is taken before the dialog opens, and the dialog offers it for saving.
        final String text = viewer.getRightText();
        final Path path = rightFile.path();
        final SaveChangesDialog dialog = new SaveChangesDialog("Save file changes", true, new Authentication(shell)) {
            private final SaveFileOption option = addField(path.toString(), false, Files.exists(path), text);

            @Override
            protected void beforeSave() {
                if (option.isSelected()) {
                    try {
                        // The file is written as UTF-8 only when the save option is selected. An
                        // IOException is rethrown wrapped in InvalidRangeException.
                        Files.writeString(path, option.getEdited(), StandardCharsets.UTF_8);
                    } catch (IOException e) {
                        throw new InvalidRangeException(e);
                    }
                }
            }
        };
        // Cancel returns false, so the caller keeps the window open or stays in edit mode.
        if (dialog.open() == Dialog.CANCEL) {
            return false;
        }
        dirty = false;
        if (!shell.isDisposed()) {
            // After the dialog, the right side is reloaded from disk. It becomes a missing side
            // when the path is no longer a regular file.
            model.setRightContent(Files.isRegularFile(path) ? new FileContent(path, 0) : null);
            load(false);
        }
        return true;
    }
}
