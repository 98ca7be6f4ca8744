/*
 * Fills a given SWT menu on request, optionally at a point; dismiss does nothing unless
 * overridden.
 */
package talvatra;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MenuProvider {
	void showMenu(@NotNull Menu menu, @Nullable Point location);

	default void dismiss() {}
}
