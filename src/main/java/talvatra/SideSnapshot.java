package talvatra;

import com.miratra.q.io.LineEndings;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The lines of one compare side as read (each line keeps its separator), with how they were read.
 */
public final class SideSnapshot {
    public final List<String> lines;
    public final LineEndings lineEndings;
    /** Binary, truncated or unreadable contents cannot be edited. */
    public final boolean readOnly;
    private final boolean binary;
    private final boolean truncated;
    private final SideStatus status;
    private LineHashes hashes;

    public SideSnapshot(@NotNull List<String> lines, boolean binary, boolean truncated, @NotNull SideStatus status, @NotNull LineEndings lineEndings) {
        this.lines = List.copyOf(lines);
        this.binary = binary;
        this.truncated = truncated;
        this.status = status;
        this.lineEndings = lineEndings;
        this.readOnly = binary || truncated || status == SideStatus.INVALID;
    }

    public synchronized LineHashes getHashes() {
        if (hashes == null) {
            hashes = LineHashes.create(lines);
        }
        return hashes;
    }

    public SideStatus getStatus() {
        return status;
    }

    public boolean isBinaryFile() {
        return binary;
    }

    public boolean isTruncated() {
        return truncated;
    }

    public int getLineCount() {
        return lines.size();
    }
}
