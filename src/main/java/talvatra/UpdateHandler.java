/*
 * Renders an entry's details by first choosing a text style. It then streams the fetched content
 * for the entry's repository and revision into the builder through a MessageForwarder.
 */
package talvatra;

import com.miratra.talvatra.TextStyles;
import org.jetbrains.annotations.NotNull;

public final class UpdateHandler
extends UpdateDetailsRenderer {
    private ContentFetcher contentFetcher = new DefaultContentFetcher();

    public UpdateHandler(@NotNull ColumnContext columnContext) {
        super(columnContext);
    }

    @Override
    public void fillDetails(@NotNull TreeRow row, @NotNull CellContext cellContext, @NotNull DescriptionBuilder descriptionBuilder) {
        TransactionEntry transactionEntry = (TransactionEntry)row.getValue();
        // A highlighted entry gets the highlighted style even when it is irrelevant. Other entries
        // get the irrelevant style only when the policy rejects them, and relevant ones get no
        // style.
        if (this.policy.getKind(transactionEntry) == RevisionKind.HIGHLIGHTED) {
            descriptionBuilder.append(TextStyles.HIGHLIGHTED);
        } else if (!this.policy.isRelevant(transactionEntry)) {
            descriptionBuilder.append(TextStyles.IRRELEVANT);
        }
        this.contentFetcher.fetch(transactionEntry.getRepository(), transactionEntry.getRevision(), false, new MessageForwarder(this, descriptionBuilder));
    }

    @Override
    @NotNull
    protected String getDescription(@NotNull TransactionEntry transactionEntry) {
        // This renderer writes text only through fillDetails, so a plain description request
        // throws.
        throw new UnsupportedOperationException();
    }

    /**
     * Replaces the default fetcher; every later fillDetails call uses the new one.
     */
    public void setContentFetcher(ContentFetcher contentFetcher) {
        this.contentFetcher = contentFetcher;
    }
}
