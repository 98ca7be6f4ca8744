/*
 * load reads at most a size limit, scans the leading bytes for NUL, decodes and optionally strips
 * a BOM. It then splits the text after each separator and derives the line endings, using the
 * fallback when the text has none. Cancellation is checked before reading and again after
 * splitting.
 */
package talvatra;

import com.miratra.q.io.FileContent;
import com.miratra.q.io.FileEntry;
import com.miratra.q.io.LineEndings;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads a compare side into lines that keep their separators. No content gives no lines. Without a
 * charset, UTF-8 is tried, then ISO-8859-1. A NUL byte marks the file binary; beyond the size
 * limit (maxSize, else the content's own) it is cut and marked truncated.
 */
public final class FileLoader {
    private final List<String> lines;
    private final boolean binary;
    private final boolean truncated;
    private final LineEndings lineEndings;

    private FileLoader(List<String> lines, boolean binary, boolean truncated, LineEndings lineEndings) {
        this.lines = lines;
        this.binary = binary;
        this.truncated = truncated;
        this.lineEndings = lineEndings;
    }

    @NotNull
    public static FileLoader load(@NotNull FileEntry file, @Nullable FileContent content, @Nullable LineEndings fallback, @Nullable Charset charset, boolean keepBom, int maxSize, @NotNull CancelCheck cancel)
            throws IOException, OperationCancelledException {
        OperationCancelledException.checkCancelled(cancel);
        if (content == null) {
            // Absent content gives no lines and the fallback endings, or NONE.
            return new FileLoader(List.of(), false, false, fallback != null ? fallback : LineEndings.NONE);
        }
        // A maxSize of zero or less defers to the content's own limit.
        final int limit = maxSize > 0 ? maxSize : content.maxSize();
        byte[] bytes = content.read(limit);
        // The content may return more than the limit. Only then is the data cut and marked
        // truncated, and a limit of 0 never truncates.
        final boolean truncated = limit > 0 && bytes.length > limit;
        if (truncated) {
            bytes = java.util.Arrays.copyOf(bytes, limit);
        }
        boolean binary = false;
        // Only the first 8192 bytes are scanned, and the loop stops at the first NUL.
        for (int i = 0; i < Math.min(bytes.length, 8192) && !binary; i++) {
            binary = bytes[i] == 0;
        }
        String text;
        if (charset != null) {
            text = new String(bytes, charset);
        } else {
            try {
                // REPORT makes malformed UTF-8 throw instead of being replaced. ISO-8859-1 then
                // decodes every byte.
                text = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
            } catch (CharacterCodingException e) {
                text = new String(bytes, StandardCharsets.ISO_8859_1);
            }
        }
        // The BOM is checked after decoding, as the character U+FEFF.
        if (!keepBom && text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        final List<String> lines = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            // "\r\n" counts as one separator. For example, "a\r\nb\rc\nd" gives "a\r\n", "b\r",
            // "c\n" and "d".
            if (c == '\n' || c == '\r') {
                if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') {
                    i++;
                }
                lines.add(text.substring(start, i + 1));
                start = i + 1;
            }
        }
        if (start < text.length()) {
            lines.add(text.substring(start));
        }
        OperationCancelledException.checkCancelled(cancel);
        final LineEndings endings = LineEndings.of(lines);
        // The fallback applies only when no line ending was found.
        return new FileLoader(lines, binary, truncated, endings == LineEndings.NONE && fallback != null ? fallback : endings);
    }

    public List<String> getLines() {
        return lines;
    }

    public boolean isBinaryFile() {
        return binary;
    }

    public boolean isTruncated() {
        return truncated;
    }

    public LineEndings getLineEndings() {
        return lineEndings;
    }
}
