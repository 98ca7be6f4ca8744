package talvatra;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One catalog of action definitions (rows of menu, id, label, shortcut) and the actions made from
 * them.
 */
public final class ActionCatalog {
    private final String[][] definitions;
    private final List<Action> actions = new ArrayList<>();
    @Nullable
    private String name;
    @Nullable
    private String kind;

    public ActionCatalog(@NotNull String[][] definitions) {
        this.definitions = definitions;
    }

    /**
     * Makes an action for each definition that the config has a handler for (or takes the config's
     * own action) and adds it to the registry. An action with a rule in the config is active while
     * that rule holds.
     */
    public void addMenu(@NotNull String kind, @NotNull Config config, @NotNull ActionList registry) {
        this.kind = kind;
        for (String[] def : definitions) {
            final Runnable handler = config.getHandler(def[1]);
            if (handler == null) {
                continue;
            }
            final Supplier<? extends ColumnFactoryBase> rule = config.getRule(def[1]);
            final Action action = config.getAction(def[1]) != null ? config.getAction(def[1]) : new Action(def[1], def[2], handler) {
                @Override
                protected void refresh() {
                    if (rule != null) {
                        try {
                            final ColumnFactoryBase source = rule.get();
                            source.updateState();
                            setActive(source.isActive());
                        } catch (IllegalStateException e) {
                            // the rule cannot be read (e.g. the folder is no working copy)
                            setActive(false);
                        }
                    }
                }
            };
            action.setLabel(def[2]);
            action.setMenu(def[0]);
            action.setAccelerator(def.length > 3 && !def[3].isEmpty() ? Menus.parseShortcut(def[3]) : 0);
            actions.add(action);
            registry.add(action);
        }
    }

    public void setName(@NotNull String name) {
        this.name = name;
    }

    /** The name given with setName, else the kind given to addMenu. */
    @Nullable
    public String getName() {
        return name != null ? name : kind;
    }

    @NotNull
    public List<Action> getActions() {
        return Collections.unmodifiableList(actions);
    }
}
