/*
 * Single-method interface that supplies a raw set of names.
 */
package talvatra;

import java.util.Set;

public interface ItemSetProvider {
  Set getNames();
}
