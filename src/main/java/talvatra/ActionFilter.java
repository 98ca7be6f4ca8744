/*
 * A filter tied to one status field, tested against file statuses and against properties.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

public interface ActionFilter {
  @NotNull
  StatusField getKind();

  boolean matchesStatus(CopyContext ctx, FileStatus statusInfo);

  boolean matchesInfo(CopyContext ctx, SvnProperty propertyItem);
}
