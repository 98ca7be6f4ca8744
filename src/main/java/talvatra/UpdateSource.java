package talvatra;

import java.net.URL;

import org.jetbrains.annotations.NotNull;

/**
 * Where a build is offered: the URL of its version data.
 */
public final class UpdateSource {
    @NotNull
    private final URL url;

    public UpdateSource(@NotNull URL url) {
        this.url = url;
    }

    @NotNull
    public URL getUrl() {
        return url;
    }
}
