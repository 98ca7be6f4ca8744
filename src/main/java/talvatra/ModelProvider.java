/*
 * Supplies the working copy selections that changelist matching walks.
 */
package talvatra;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ModelProvider {
  @NotNull
  List<WorkingCopySelection> getModels();
}
