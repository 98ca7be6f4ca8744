/*
 * Shows the removed file's name only when it differs from the target's name, so a pure move leaves
 * the cell empty.
 */
package talvatra;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

final class SourceNameColumn extends LabelProvider<MovePair> {

    public SourceNameColumn() {
        super(Messages.sourceColumn());
    }

    @Override
    public String getText(@NotNull final MovePair row) {
        final String sourceName = row.getSource().getName();
        if (Objects.equals(row.getTarget().getName(), sourceName)) {
        	return null;
        }
    	return sourceName;
    }
}
