package talvatra;

/**
 * Where a control sits across the width of a {@link ColumnLayout}.
 */
public enum Alignment {
    BEGIN
}
