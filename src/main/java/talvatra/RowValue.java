package talvatra;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A text per item of a revision selection (path, revision, URL ...), as copied from a revision
 * list: which items have one, and the texts of the items that do, one per line.
 */
abstract class RowValue {
    /** The selected items, deleted ones included. */
    protected Iterable getItems(FileSelection selection) {
        return selection.getItems(true);
    }

    /** An item has a text when the selection knows its revision. */
    protected boolean isAvailable(RevisionRef item, FileSelection selection) {
        return selection.getNodeInfo(item) != null;
    }

    protected abstract boolean isElementAvailable(Object element, Object context);

    protected abstract String getElementText(Object element, Object context);

    protected abstract Iterable getElements(Object context);

    /** The texts of the available elements of context, without empty ones. */
    @NotNull
    public List<String> getTexts(@NotNull Object context) {
        final List<String> texts = new ArrayList<>();
        for (Object element : getElements(context)) {
            final String text = isElementAvailable(element, context) ? getElementText(element, context) : null;
            if (text != null) {
                texts.add(text);
            }
        }
        return texts;
    }

    /** The texts joined by {@link AppConfig#SEPARATOR}. */
    @NotNull
    public String getText(@NotNull Object context) {
        return String.join(AppConfig.SEPARATOR, getTexts(context));
    }
}
