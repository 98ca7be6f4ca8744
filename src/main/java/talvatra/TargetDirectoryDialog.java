/*
 * Extends AbstractMergeDialog, which calls validate with the directory node the user picks and
 * shows the returned message. validate keeps that node as target, and createOperation turns the
 * sources and target into a CopyToTargetOperation. With one item a name field is added and every
 * edit of it checks the choice again. showMessage keeps OK disabled while any message is shown.
 */
package talvatra;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Copy/Move dialog: the items to transfer, the working copy's directories to pick the target
 * from and, for a single item, the name it gets there. OK stays disabled while the choice is
 * invalid.
 */
final class TargetDirectoryDialog extends AbstractMergeDialog {
    private final boolean move;
    private final List<SvnTarget> sources = new ArrayList<>();
    private TextField nameField;
    private SvnNode target;

    TargetDirectoryDialog(boolean move, @NotNull WorkingCopySelection selection, @NotNull List<? extends Item> items, @NotNull WorkingCopy context,
                          @NotNull ClientContext client) {
        // Title, help key and prompt follow the move flag; the description joins the items' paths.
        super(selection, items, context, move ? "Move" : "Copy", move ? "suMove" : "suCopy", describe(items),
              (move ? "Move" : "Copy") + " to the directory selected below:", null, null, client.getParent());
        this.move = move;
        for (Item item : items) {
            sources.add(item.getTarget());
        }
    }

    private static String describe(List<? extends Item> items) {
        final List<String> paths = new ArrayList<>();
        for (Item item : items) {
            // A root item has an empty relative path, so its target's name is shown.
            paths.add(item.getPath().isRoot() ? item.getTarget().getName() : item.getPath().toString());
        }
        return String.join(", ", paths);
    }

    @Override
    protected void buildExtraControls(Composite parent, FormLayout top) {
        // The name field exists only for exactly one item, so nameField being null means several
        // items.
        if (sources.size() == 1) {
            nameField = new TextField("Name", parent);
            nameField.setText(sources.get(0).getName());
            nameField.addChangeListener(editor -> updateMessage());
            top.attach(nameField, 3, 0);
        }
    }

    @Override
    protected void beforeOpen() {
        super.beforeOpen();
        // Checks the initial choice before the dialog opens, so OK starts enabled or disabled
        // correctly.
        updateMessage();
    }

    @Override
    public void showMessage(@Nullable String message) {
        super.showMessage(message);
        // OK is enabled only when there is no message.
        setStatus(null, message == null);
    }

    @Override
    protected SvnNode getSelectedNode() {
        return target;
    }

    /** Null if the items can go to node; remembers node as the current choice. */
    @Override
    protected String validate(SvnNode node, List sourceItems) {
        // Stored before any check, so createOperation uses the last picked node.
        target = node;
        final Path directory = node.getTarget().getPath();
        // A name with "/" would name a nested path, so it is rejected like a blank one.
        if (nameField != null && (nameField.getText().isBlank() || nameField.getText().contains("/"))) {
            return "Please enter a name.";
        }
        for (Item item : (List<Item>) sourceItems) {
            final Path source = item.getTarget().getPath();
            // Path.startsWith compares whole name elements: /wc/a/b starts with /wc/a, /wc/ab does
            // not.
            if (directory.startsWith(source)) {
                return "A directory cannot be " + (move ? "moved" : "copied") + " into itself.";
            }
            final Path destination = directory.resolve(nameField != null ? nameField.getText() : source.getFileName().toString());
            // Checked both on disk and as a node under the chosen directory in the selection's
            // tree.
            if (Files.exists(destination) || node.getSelection().getNode(node.getPath().resolve(MergeInfoPath.parse(destination.getFileName().toString()))) != null) {
                return destination.getFileName() + " already exists in " + node.getName() + ".";
            }
        }
        return null;
    }

    /** The items into the chosen directory, or for one item under its new name. */
    @Override
    protected WorkingCopyOperation createOperation() {
        SvnTarget destination = target.getTarget();
        // The new name is added only when it differs from the item's own; otherwise the item keeps
        // its name in the target directory.
        if (nameField != null && !nameField.getText().equals(sources.get(0).getName())) {
            destination = SvnTarget.of(destination, MergeInfoPath.parse(nameField.getText()));
        }
        return new CopyToTargetOperation(sources, destination, move);
    }
}
