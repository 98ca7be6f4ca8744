/*
 * Adapts PatternFilterBase to commit items: patterns are compiled by the pattern factory of the
 * view's configuration, and an item is shown by the name of its change target. The invert flag is
 * only passed on to the base class.
 */
package talvatra;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

class FilterPatternProvider extends PatternFilterBase
{
  final FilterContext context;

  FilterPatternProvider(FilterContext context, boolean invert)
  {
    this.context = context;
    super(invert);
  }

  @Override
  @NotNull
  public Predicate compilePattern(@NotNull String pattern)
  {
    if (pattern == null) {
      throwNullArgument(0);
    }
    // A null predicate from the factory is reported as IllegalStateException, not as a bad
    // argument.
    Predicate predicate = context.view.getConfiguration().getPatternFactory().createPattern(pattern);
    if (predicate == null) {
      throwNullArgument(1);
    }
    return predicate;
  }

  public String displayName(@NotNull CommitItem item) {
    if (item == null) {
      throwNullArgument(2);
    }
    return item.getChange().getRef().getTarget().getName();
  }

  @Override
  public String displayName(@NotNull Object item)
  {
    // The cast is unchecked, so an item that is not a CommitItem throws ClassCastException.
    return displayName((CommitItem) item);
  }

  /**
   * Index 1 yields an IllegalStateException whose message has no argument. Every other index
   * yields an IllegalArgumentException naming argument 0, the only parameter of both checked
   * methods.
   */
  private static void throwNullArgument(int argIndex)
  {
    String message;
    switch (argIndex) {
    case 1:
      message = "@NotNull method must not return null";
      break;
    default:
      message = "Argument %s for @NotNull parameter must not be null";
      break;
    }
    int argCount;
    switch (argIndex) {
    case 1:
      argCount = 0;
      break;
    default:
      argCount = 1;
      break;
    }
    Object[] args = new Object[argCount];
    switch (argIndex) {
    case 1:
      break;
    default:
      args[0] = "0";
      break;
    }
    String formatted = String.format(message, args);
    RuntimeException exception;
    switch (argIndex) {
    case 1:
      exception = new IllegalStateException(formatted);
      break;
    default:
      exception = new IllegalArgumentException(formatted);
      break;
    }
    throw exception;
  }
}
