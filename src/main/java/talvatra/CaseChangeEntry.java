/*
 * Pairs a first and second target with a flag telling a missing record from an unversioned one.
 */
package talvatra;

final class CaseChangeEntry {
  final SvnTarget first;
  final SvnTarget second;
  final boolean missing;

  CaseChangeEntry(SvnTarget first, SvnTarget second, boolean missing) {
    this.first = first;
    this.second = second;
    this.missing = missing;
  }
}
