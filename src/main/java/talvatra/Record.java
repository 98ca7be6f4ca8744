package talvatra;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * An entry of the development files (unknown / mismatching texts): escaped source and target,
 * the activities seen before it, and whether it needs review.
 */
public record Record(String source, @Nullable String target, List<String> activities, boolean needsReview) {
}
