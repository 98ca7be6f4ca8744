/*
 * Applies one property change to each target in turn, calling the client's local property set with
 * a single path per call. SvnProperty.toBytes turns the value into bytes. The depth is infinity
 * when recursive, otherwise empty, so that only the target itself changes.
 */
package talvatra;

import java.util.Set;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.ISVNClient;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sets (null value: deletes) one property on working-copy targets, recursively if asked.
 */
public final class SetPropertyOp {
    private final Set<SvnTarget> targets;
    private final String name;
    private final String value;
    private final boolean recursive;

    public SetPropertyOp(@NotNull Set<SvnTarget> targets, @NotNull String name, @Nullable String value, boolean recursive) {
        this.targets = targets;
        this.name = name;
        this.value = value;
        this.recursive = recursive;
    }

    /**
     * Each call passes no changelist and no force. A ClientException on one target stops the loop:
     * earlier targets keep their change and later ones are not touched.
     */
    public void perform(@NotNull ISVNClient client) throws ClientException {
        for (SvnTarget target : targets) {
            client.propertySetLocal(Set.of(target.getPath().toString()), name, SvnProperty.toBytes(value),
                                    (recursive ? Depth.INFINITY : Depth.EMPTY).toJavahl(), null, false);
        }
    }
}
