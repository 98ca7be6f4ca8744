/*
 * Supplies the two views of a tabbed panel, named main and review, and routes their state through
 * a ViewStateStore keyed by view name. Subclasses build the views, while restore, save and clear
 * each map a name to one store call.
 */
package talvatra;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public abstract class TabbedViewPanel extends BaseViewPanel {

    private final ViewStateStore store;

    protected abstract View createMainView();

    protected abstract View createReviewView();

    protected TabbedViewPanel(final Composite parent, final @NotNull ViewStateStore store) {
        super(parent);
        this.store = store;
    }

    @Override
    protected @NotNull View getViewByName(final @NotNull String name) {
        // Each call creates a new view through the subclass; any other name throws
        // InvalidRangeException.
        return switch (name) {
            case "main" -> createMainView();
            case "review" -> createReviewView();
            default -> throw new InvalidRangeException(name);
        };
    }

    @Override
    protected void restoreViewState(final @NotNull String name) {
        // The stored value may be null when nothing was saved, and it is passed on unchanged.
        applyViewState(name, store.loadValue(name));
    }

    @Override
    protected void saveViewState(final @NotNull String name) {
        // Names other than main and review are ignored, so nothing is saved for them.
        if ("main".equals(name)) {
            store.saveValue("main", getViewState(name));
        } else if ("review".equals(name)) {
            store.saveValue("review", getViewState(name));
        }
    }

    @Override
    protected void clearViewState(final @NotNull String name) {
        store.removeValue(name);
    }
}
