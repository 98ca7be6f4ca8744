package talvatra;

/**
 * Something that has a licence type.
 */
public interface LicenseTypeProvider {
    LicenseType getType();
}
