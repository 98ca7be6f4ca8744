/*
 * LineParser subclass that stores each parsed line, normalized by WordOptions, in the supplied
 * list and skips lines that are blank.
 */
package talvatra;

import java.util.List;

import com.miratra.q.io.LineParser;
import org.jetbrains.annotations.Nullable;

class WordCollector extends LineParser {
    final WordOptions options;
    final List<String> lines;

    WordCollector(final WordOptions options, final List<String> lines) {
        this.options = options;
        this.lines = lines;
    }

    @Override
    protected void processLine(final StringBuilder line, @Nullable final String terminator) {
        final String token = options.normalize(line.toString());
        // Trimming is used only for the emptiness test; the normalized token is stored untrimmed.
        if (token.trim().length() > 0) {
            lines.add(token);
        }
    }
}
