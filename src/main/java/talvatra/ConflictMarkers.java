package talvatra;

import java.util.List;

/**
 * The indices of the new text's conflict marker lines (<<<<<<<, =======, >>>>>>>).
 */
public record ConflictMarkers(List<Integer> lines) {
}
