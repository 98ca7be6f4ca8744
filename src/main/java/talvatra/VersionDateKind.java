/*
 * Enumerates two date kinds, majorDate and buildDate, with no further data.
 */
package talvatra;

public enum VersionDateKind {
    majorDate,
    buildDate
}
