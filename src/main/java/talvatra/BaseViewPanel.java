package talvatra;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows one of several named views at a time. A view is created on first show and gets its saved
 * state; the states of all created views are saved when the panel goes away.
 */
public abstract class BaseViewPanel extends Composite {
    private static final Logger log = LoggerFactory.getLogger("views");

    private final Map<String, View> views = new LinkedHashMap<>();
    private final StackLayout layout = new StackLayout();
    @Nullable
    private String current;

    protected BaseViewPanel(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(layout);
        addListener(SWT.Dispose, e -> {
            for (String name : views.keySet()) {
                saveViewState(name);
            }
        });
    }

    @NotNull
    protected abstract View getViewByName(@NotNull String name);

    protected abstract void restoreViewState(@NotNull String name);

    protected abstract void saveViewState(@NotNull String name);

    protected abstract void clearViewState(@NotNull String name);

    /** Creates the view on first use, then brings it to the front. */
    @NotNull
    public View showView(@NotNull String name) {
        View view = views.get(name);
        if (view == null) {
            view = getViewByName(name);
            views.put(name, view);
            view.create(this);
            restoreViewState(name);
        }
        current = name;
        layout.topControl = view.getControl();
        layout();
        return view;
    }

    @Nullable
    public String getCurrentViewName() {
        return current;
    }

    @Nullable
    public View getCurrentView() {
        return current != null ? views.get(current) : null;
    }

    /** Applies a stored state; a state the view rejects is removed from the store. */
    protected void applyViewState(@NotNull String name, @Nullable String state) {
        final View view = views.get(name);
        if (view == null) {
            return;
        }
        try {
            view.setState(state);
        } catch (IllegalArgumentException e) {
            log.warn("invalid state of view " + name + ": " + state);
            clearViewState(name);
            view.setState(null);
        }
    }

    @Nullable
    protected String getViewState(@NotNull String name) {
        final View view = views.get(name);
        return view != null ? view.getState() : null;
    }
}
