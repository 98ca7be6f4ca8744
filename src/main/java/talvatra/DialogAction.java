package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * A dialog button's action: pressing it closes the dialog with its result id.
 */
public class DialogAction extends ColumnFactoryBase {
    private final Dialog dialog;
    private final int resultId;

    public DialogAction(@NotNull Dialog dialog, @NotNull String label, int resultId) {
        this.dialog = dialog;
        this.resultId = resultId;
        setLabel(Internationalization.translate(label, WidgetType.button, null));
    }

    @Override
    public final void perform() {
        onPress();
    }

    protected void onPress() {
        dialog.close(resultId);
    }
}
