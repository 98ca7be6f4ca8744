/*
 * Orders rows by their revision path. It fills row descriptions by fetching content for that path
 * through a ContentFetcher, and a ForwardingCallback passes the fetched messages into the
 * DescriptionBuilder. The superclass is set up with the default sort order.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

public final class NameComparator extends RowComparator {

  private final ContentFetcher fetcher;

  public NameComparator(@NotNull ContentFetcher fetcher) {
    super(SortOrders.defaultOrder());
    this.fetcher = fetcher;
  }

  protected void fillNames(@NotNull NamedItem item, @NotNull DescriptionBuilder names) {
    // descriptions longer than 120 characters are cut before fetching
    String description = item.getRevisionNumber().getPath();
    // A 130-character path is cut to its first 120 characters and passed through Labels.shorten; a
    // path of exactly 120 characters is sent unchanged.
    description = description.length() > 120 ? Labels.shorten(description.substring(0, 120)) : description;
    fetcher.fetch(item.getRevisionNumber().getKey(), description, false, new ForwardingCallback(this, names));
  }

  public int compareItems(@NotNull NamedItem item1, @NotNull NamedItem item2, boolean ascending) {
    String name1 = getName(item1);
    String name2 = getName(item2);
    // The same String instance, or two nulls, returns 0 before any comparison.
    if (name1 == name2) {
      return 0;
    }

    // The first comparison treats the names as plain objects. The ascending flag is applied only
    // when that comparison reports equality, and then to a second comparison of the names.
    int result = Comparators.compare((Object) name1, (Object) name2);
    if (result != 0) {
      return result;
    }

    return Comparators.applyOrder(Comparators.compare(name1, name2), ascending);
  }

  private String getName(NamedItem item) {
    return item.getRevisionNumber().getPath();
  }

  @Override
  protected void fillNames(@NotNull Object item, @NotNull DescriptionBuilder names) {
    fillNames((NamedItem) item, names);
  }

  @Override
  public int compareItems(@NotNull Object item1, @NotNull Object item2, boolean ascending) {
    return compareItems((NamedItem) item1, (NamedItem) item2, ascending);
  }
}
