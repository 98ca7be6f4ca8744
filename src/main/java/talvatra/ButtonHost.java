package talvatra;

import org.eclipse.swt.widgets.Button;

/**
 * Something that takes a finished button into its row or sizing group.
 */
public interface ButtonHost {
    void attach(Button button);
}
