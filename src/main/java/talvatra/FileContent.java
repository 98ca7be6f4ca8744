package talvatra;

import java.io.IOException;
import java.nio.file.Path;

import com.miratra.q.io.TextDecoder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file taking part in move detection: its path, whether SVN treats it as binary (a mime type
 * that is not text/*), and its line tokens, read once.
 */
final class FileContent {
    final Path path;
    final boolean binary;
    private TokenSimilarity tokens;

    FileContent(@NotNull Path path, @Nullable String mimeType) {
        this.path = path;
        this.binary = mimeType != null && !mimeType.startsWith("text/");
    }

    @NotNull TokenSimilarity getTokens(@NotNull TextDecoder decoder) throws IOException {
        if (tokens == null) {
            tokens = new TokenSimilarity(MoveMatcher.readWords(path, decoder));
        }
        return tokens;
    }
}
