/*
 * Shortcut arbitration across catalogs: build() must run after all catalogs are added and before
 * addAction, because addAction only refuses a shortcut that build recorded for a different action,
 * and with no build every action that has a shortcut gets bound.
 */
package talvatra;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * All catalogs together: build() collects the shortcuts of their actions (the first catalog wins a
 * shortcut claimed twice), addAction binds an action's shortcut in a frame's bindings.
 */
public final class ActionTree {
    private static final Logger log = LoggerFactory.getLogger("actions");

    private final List<ActionCatalog> catalogs = new ArrayList<>();
    private final Map<Integer, Action> shortcuts = new HashMap<>();

    public void add(@NotNull ActionCatalog catalog) {
        catalogs.add(catalog);
    }

    public void build() {
        // Cleared so that build can run again, though accelerators zeroed by an earlier run stay
        // zero.
        shortcuts.clear();
        for (ActionCatalog catalog : catalogs) {
            for (Action action : catalog.getActions()) {
                final int key = action.getAccelerator();
                if (key == 0) {
                    continue;
                }
                // putIfAbsent keeps the first owner in catalog order, then action order; the
                // losing action's accelerator is set to 0 below, so later addAction calls skip it.
                final Action other = shortcuts.putIfAbsent(key, action);
                if (other != null) {
                    log.warn("shortcut " + Menus.formatShortcut(key) + " of " + action.getId() + " (" + catalog.getName()
                             + ") already used by " + other.getId());
                    action.setAccelerator(0);
                }
            }
        }
    }

    public void addAction(@NotNull Action action, @NotNull Bindings bindings, @NotNull String frameKey) {
        final int key = action.getAccelerator();
        if (key == 0) {
            return;
        }
        final Action owner = shortcuts.get(key);
        // A shortcut that build never recorded, or its recorded owner itself, is bound.
        if (owner != null && owner != action) {
            log.warn("shortcut " + Menus.formatShortcut(key) + " of " + action.getId() + " in " + frameKey + " already used by "
                     + owner.getId());
            return;
        }
        bindings.put(key, action);
    }
}
