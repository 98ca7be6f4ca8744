package talvatra;

/**
 * How whitespace counts when lines are compared: fully, only its presence, or not at all.
 */
public enum WhitespaceMode {
    COMPARE, IGNORE_CHANGES, IGNORE_ALL;

    String normalize(String line) {
        return switch (this) {
            case COMPARE -> line;
            case IGNORE_CHANGES -> line.replaceAll("\\s+", " ");
            case IGNORE_ALL -> line.replaceAll("\\s+", "");
        };
    }
}
