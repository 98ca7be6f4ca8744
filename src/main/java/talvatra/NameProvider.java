/*
 * Supplies the names of NodeMarker elements and orders elements by those names.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

public class NameProvider implements NameSource {

  public static java.util.Comparator<Object> create() {
    // Reads each element's name through a fresh NameProvider, so both compared objects must be
    // NodeMarkers, then orders the two names with Names.compareNames.
    return java.util.Comparator.comparing(new NameProvider()::getName, NameProvider::compareNames);
  }

  public static int compareNames(String name1, String name2) {
    return Names.compareNames(name1, name2);
  }

  @Override
  @SuppressWarnings("unchecked") @NotNull public String getName(Object element) {

    return nameOf((NodeMarker)element);
  }

  @NotNull public String nameOf(NodeMarker node) {
    return node.getName();
  }
}
