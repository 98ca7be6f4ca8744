/*
 * The status fields an action filter can report as its kind.
 */
package talvatra;

public enum StatusField {
  nothingSpecial,
  properties,
  lastAuthor,
  lastRevision,
  lastChanged,
  fileSize,
  fileModificationTime,
  copyFrom
}
