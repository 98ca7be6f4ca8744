package talvatra;

/**
 * A licence file as read: its bytes and its content.
 */
public final class LicenseFile {
    private final byte[] data;
    private final LicenseInfo info;

    LicenseFile(byte[] data, LicenseInfo info) {
        this.data = data;
        this.info = info;
    }

    public byte[] getData() {
        return data;
    }

    public LicenseInfo getInfo() {
        return info;
    }
}
