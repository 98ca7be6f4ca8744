package talvatra;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * The views of a project window: "main" (directory tree and files) and "review" (all changes).
 */
public final class ProjectViewPanel extends TabbedViewPanel {
    private final Project project;

    public ProjectViewPanel(@NotNull Composite parent, @NotNull ViewStateStore store, @NotNull Project project) {
        super(parent, store);
        this.project = project;
    }

    @Override
    protected View createMainView() {
        return new MainView(project);
    }

    @Override
    protected View createReviewView() {
        return new ReviewView(project);
    }

    /** The main view, created when needed (without bringing it to the front). */
    @NotNull
    public MainView getMainView() {
        final String current = getCurrentViewName();
        final MainView main = (MainView) showView("main");
        if (current != null && !current.equals("main")) {
            showView(current);
        }
        return main;
    }
}
