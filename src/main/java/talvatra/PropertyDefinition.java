package talvatra;

import java.util.List;

import org.apache.subversion.javahl.ClientException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The editor of one property (by name) of a working-copy target: reads the property and offers the
 * change the subclass makes of it.
 */
public abstract class PropertyDefinition {
    private final SvnTarget target;
    private final String name;

    protected PropertyDefinition(@NotNull SvnTarget target, @NotNull String name) {
        this.target = target;
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Nullable
    protected abstract PropertyChange createPropertyChange(@NotNull SvnTarget target, @NotNull List properties, @NotNull OperationContext context);

    /** Reads the target's property (an empty list when it has none) and gives the subclass's change. */
    @Nullable
    public PropertyChange createChange(@NotNull OperationContext context) throws ClientException {
        final org.apache.subversion.javahl.ISVNClient client = context.getClientManager().createClient();
        final byte[] value;
        try {
            value = client.propertyGet(target.getPath().toString(), name, null, null);
        } finally {
            client.dispose();
        }
        return createPropertyChange(target, value == null ? List.of() : List.of(SvnProperty.create(name, value)), context);
    }

    /** The editor for the property name on the target; null for a property without its own editor. */
    @Nullable
    public static PropertyDefinition forName(@NotNull String name, @NotNull SvnTarget target, @NotNull WorkingCopy workingCopy) {
        return switch (name) {
            case "svn:mergeinfo" -> new MergeInfoPropertyEditor(target, workingCopy);
            case "svn:externals" -> new ExternalsPropertyEditor(target, workingCopy);
            default -> null;
        };
    }

    /** The property of target at revision, or null when it is not set. */
    @Nullable
    public static SvnProperty fetch(@NotNull SvnTarget target, @NotNull String name, @NotNull org.apache.subversion.javahl.types.Revision revision, @NotNull OperationContext context) {
        try {
            final byte[] value = context.getClient().getClient().propertyGet(target.getPathString(), name, revision, revision);
            return value == null ? null : SvnProperty.create(name, value);
        } catch (ClientException e) {
            throw new InvalidPathException(e);
        }
    }
}
