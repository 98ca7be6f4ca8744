package talvatra;

/**
 * The kinds of licence.
 */
public enum LicenseType {
    evaluation, professional, nonCommercial, hobby
}
