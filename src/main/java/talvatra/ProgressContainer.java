/*
 * Stacks its progress bars so that only the top one shows. showBar puts the given bar on top and
 * lays the container out again, and does nothing when that bar is already on top.
 */
package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * Composite that shows one of its progress bars at a time.
 */
public class ProgressContainer extends Composite {
    private final StackLayout stack = new StackLayout();

    public ProgressContainer(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(stack);
    }

    public void showBar(ProgressBar bar) {
        if (stack.topControl == bar) return;
        stack.topControl = bar;
        layout();
    }
}
