/*
 * Keeps an unmodifiable copy of the lines and, index for index, each line's String hash code,
 * computed once when the object is built; create is the only way to build one.
 */
package talvatra;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Lines of a text with their hash codes, for fast line matching.
 */
public final class LineHashes {
    private final List<String> lines;
    private final int[] hashes;

    private LineHashes(List<String> lines) {
        this.lines = List.copyOf(lines);
        // hashes[i] equals getLine(i).hashCode(), so getHash and getLine share indices, and an
        // index out of range throws in both.
        this.hashes = lines.stream().mapToInt(String::hashCode).toArray();
    }

    @NotNull
    public static LineHashes create(@NotNull List<String> lines) {
        return new LineHashes(lines);
    }

    public int getLineCount() {
        return lines.size();
    }

    public boolean isEmpty() {
        return lines.isEmpty();
    }

    public String getLine(int index) {
        return lines.get(index);
    }

    public int getHash(int index) {
        return hashes[index];
    }

    public List<String> getLines() {
        return lines;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashCode use the lines only, since the hash array follows from them.
        return o instanceof LineHashes other && lines.equals(other.lines);
    }

    @Override
    public int hashCode() {
        return lines.hashCode();
    }
}
