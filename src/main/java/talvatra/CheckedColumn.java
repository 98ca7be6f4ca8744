/*
 * Adapts the checked flag of a FilePairRow to the flag column, and a null row reads as unchecked.
 */
package talvatra;

final class CheckedColumn extends FlagHandler<FilePairRow> {

	@Override
	protected boolean isChecked(final FilePairRow item) {
		return item != null && item.isChecked();
	}

	@Override
	protected void setChecked(final FilePairRow item, final boolean check) {
		item.setChecked(check);
	}
}
