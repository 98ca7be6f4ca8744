package talvatra;

import com.miratra.q.io.FileInfo;
import com.miratra.q.io.LineEndings;

/**
 * Makes the DiffInput of two loaded sides (the line separators and endings decide editing).
 */
public interface ContentsFactory {
    DiffInput createFileContents(SideSnapshot left, SideSnapshot right, boolean leftEditable, boolean rightEditable, String disabledReason, FileInfo leftInfo, FileInfo rightInfo,
                                 String leftSeparator, String rightSeparator, LineEndings leftEndings, LineEndings rightEndings, LineEndings leftTarget, LineEndings rightTarget,
                                 LineEndings leftRequested, LineEndings rightRequested, boolean cannotParseXml);
}
