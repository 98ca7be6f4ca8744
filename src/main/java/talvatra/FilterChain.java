/*
 * An ordered list of action filters that can be asked whether it holds a filter of a given field
 * kind, or every filter of another chain.
 */
package talvatra;

import java.util.Collections;
import java.util.List;

public final class FilterChain {
  private final List<ActionFilter> items;

  public FilterChain(List<ActionFilter> items) {
    this.items = items;
  }

  public List<ActionFilter> getItems() {
    return Collections.unmodifiableList(items);
  }

  public boolean hasItemOfKind(StatusField fieldType) {
    for (ActionFilter item : items) {
      if (item.getKind() == fieldType) return true;
    }

    return false;
  }

  public boolean containsAllOf(FilterChain other) {
    // Compares filters by equals, and an empty other chain always matches.
    return items.containsAll(other.items);
  }
}
