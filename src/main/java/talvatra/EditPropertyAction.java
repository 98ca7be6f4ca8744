/*
 * Lets the user edit one named property on a single versioned item of the main tree.
 * PropertyDefinition supplies the definition for that name and the node's target, the definition
 * builds a change inside an operation context, and the change is applied over the working copy's
 * window. Entry selections are wrapped into nodes, so both paths end in performOnSelection.
 */
package talvatra;

import org.apache.subversion.javahl.ClientException;
import org.jetbrains.annotations.NotNull;

/**
 * "Edit svn:mergeinfo" and the like: opens the editor the property name has
 * ({@link PropertyDefinition#forName}) on the one selected versioned item.
 */
public final class EditPropertyAction extends TreeOperation {
    private final String name;

    public EditPropertyAction(@NotNull MainView tree, @NotNull WorkingCopy workingCopy, @NotNull String name) {
        super(tree, workingCopy);
        this.name = name;
    }

    @Override
    protected boolean isEnabledFor(OperationNodes nodes, NodeSelection selection) {
        // Two or more nodes keep the action disabled; for a single node the cast requires it to be
        // an SvnNode.
        return nodes.getCount() == 1 && ((SvnNode) nodes.getNodes().get(0)).isVersionedNode();
    }

    @Override
    protected void performOnEntries(MainView tree, NodeSelection selection) {
        performOnSelection(tree, new OperationNodes(selection.getEntries()));
    }

    @Override
    protected void performOnSelection(MainView tree, OperationNodes nodes) {
        final PropertyDefinition definition = PropertyDefinition.forName(name, nodes.getNodes().get(0).getTarget(), workingCopy);
        try (OperationContext context = new OperationContext(workingCopy.getClientSource(), null)) {
            // With no definition or no change nothing is applied, and the context is still closed.
            final PropertyChange change = definition != null ? definition.createChange(context) : null;
            if (change != null) {
                change.apply(workingCopy.getParentWindow());
            }
        } catch (ClientException e) {
            ConfirmationDialogs.showMessage(null, name, e.getMessage(), null, true, workingCopy.getParentWindow().getShell());
        }
        // Runs after success, after a null change and after a ClientException alike.
        tree.refresh();
    }
}
