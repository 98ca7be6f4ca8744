package talvatra;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.ISVNClient;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "Set or Delete Property" on the selected versioned items: opens the {@link SetPropertyDialog}
 * with the items' current properties and writes its result to the working copy.
 */
public final class SetPropertyAction extends TreeOperation {
    private final DepthPreferences depthPreferences = new DepthPreferences();
    private final Options options;

    public SetPropertyAction(@NotNull MainView tree, @NotNull WorkingCopy workingCopy, @NotNull Options options) {
        super(tree, workingCopy);
        this.options = options;
    }

    @Override
    protected boolean isEnabledFor(OperationNodes nodes, NodeSelection selection) {
        return nodes.getCount() > 0 && !nodes.anyMatch(node -> !((SvnNode) node).isVersionedNode());
    }

    @Override
    protected void performOnEntries(MainView tree, NodeSelection selection) {
        performOnSelection(tree, new OperationNodes(selection.getEntries()));
    }

    @Override
    protected void performOnSelection(MainView tree, OperationNodes nodes) {
        final List<SvnNode> items = (List) nodes.getNodes();
        final ISVNClient client = workingCopy.getClientSource().createClient();
        try {
            final SetPropertyDialog dialog = new SetPropertyDialog(items.stream().anyMatch(SvnNode::isDirectory), depthPreferences, options,
                                                                   workingCopy.getParentWindow(), readProperties(client, items));
            if (dialog.open()) {
                setProperty(client, items, dialog.getPropertyName(), dialog.getPropertyValue(), dialog.getRecursionMode(),
                            dialog.isIncludeDirectory(), dialog.isForced());
            }
        } catch (ClientException e) {
            ConfirmationDialogs.showMessage("setPropertyFailed", PropertyStrings.getSetOrDeleteName(), "Could not set the property.", e.getMessage(),
                                            true, workingCopy.getParentWindow().getShell());
        } finally {
            client.dispose();
        }
        tree.refresh();
    }

    /** The properties of the items, each name once with the value of the first item that has it. */
    @NotNull
    static List<SvnProperty> readProperties(@NotNull ISVNClient client, @NotNull List<SvnNode> items) throws ClientException {
        final Map<String, SvnProperty> result = new LinkedHashMap<>();
        for (SvnNode item : items) {
            client.properties(item.getTarget().getPath().toString(), null, null, org.apache.subversion.javahl.types.Depth.empty, null,
                              (path, properties) -> {
                                  for (SvnProperty property : (List<SvnProperty>) SvnProperty.listFromMap(properties)) {
                                      result.putIfAbsent(property.getName(), property);
                                  }
                              });
        }
        return new ArrayList<>(result.values());
    }

    /**
     * Sets (value "" for a boolean property) or deletes (null) the property on the items to the
     * depth. Without includeDirectory a directory keeps its own value and the change goes to its
     * children: its files (depth files), all children (immediates) or everything below (infinity).
     */
    static void setProperty(@NotNull ISVNClient client, @NotNull List<SvnNode> items, @NotNull String name, @Nullable String value,
                            @NotNull Depth depth, boolean includeDirectory, boolean force) throws ClientException {
        final Map<Depth, Set<String>> paths = new EnumMap<>(Depth.class);
        for (SvnNode item : items) {
            if (!item.isDirectory() || includeDirectory || depth == Depth.EMPTY) {
                paths.computeIfAbsent(item.isDirectory() ? depth : Depth.EMPTY, d -> new LinkedHashSet<>()).add(item.getTarget().getPath().toString());
                continue;
            }
            for (SvnNode child : item.getChildren()) {
                if (child.isVersionedNode() && (depth != Depth.FILES || !child.isDirectory())) {
                    final Depth childDepth = depth == Depth.INFINITY && child.isDirectory() ? Depth.INFINITY : Depth.EMPTY;
                    paths.computeIfAbsent(childDepth, d -> new LinkedHashSet<>()).add(child.getTarget().getPath().toString());
                }
            }
        }
        // one path per call: svnkit takes no more
        for (Map.Entry<Depth, Set<String>> entry : paths.entrySet()) {
            for (String path : entry.getValue()) {
                client.propertySetLocal(Set.of(path), name, SvnProperty.toBytes(value), entry.getKey().toJavahl(), null, force);
            }
        }
    }
}
