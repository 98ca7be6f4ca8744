package talvatra;

import java.util.List;

/**
 * The licence types the product is sold as.
 */
public final class LicenseCatalog {
    private static final LicenseCatalog instance = new LicenseCatalog();

    public static LicenseCatalog getInstance() {
        return instance;
    }

    public List getLicenses() {
        return List.of(LicenseType.values());
    }
}
