/*
 * An operation with a given status whose description is only a link about file names existing in
 * both composed and decomposed Unicode forms; CommitPlan.markUnversioned creates it.
 */
package talvatra;

class UnicodePairIssue extends BaseOperation
{
    UnicodePairIssue(ChangeRef changeRef, StatusKind statusKind)
    {
        super(changeRef, statusKind);
    }

    @Override
    public void describe(DescriptionBuilder descriptionBuilder)
    {
        descriptionBuilder.addLink("Subversion composed/decomposed unicode issue", "https://docs.example/unicode-file-pairs.html");
    }
}
