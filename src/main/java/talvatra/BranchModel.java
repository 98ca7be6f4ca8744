package talvatra;

/**
 * The branches of the project's repository, as views get them from their context.
 */
public interface BranchModel {
}
