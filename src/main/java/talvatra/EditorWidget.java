package talvatra;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

/**
 * Text editor widget: a StyledText with the program's key bindings and focus-dependent selection.
 */
public class EditorWidget extends StyledText {
    public EditorWidget(Composite parent, int style) {
        super(parent, style);
        SwtDisplay.getDisposeHook().apply(this);
        WidgetFactory.configureStyledText(this, true);
    }
}
