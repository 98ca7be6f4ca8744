/*
 * Callback that receives the chosen move of the selected row, or null when no row is selected.
 */
package talvatra;

import org.jetbrains.annotations.Nullable;

public interface FilePairSelectListener {

	void filePairSelect(@Nullable MovePair selection);
}
