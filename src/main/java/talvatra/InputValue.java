package talvatra;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The value of an input combo: its text and the suggestions offered below it.
 */
public record InputValue(@Nullable String text, @NotNull List<String> items) {
}
