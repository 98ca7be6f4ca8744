package talvatra;

import com.miratra.q.core.prop.BooleanProp;
import com.miratra.q.core.prop.QPropDescB;
import com.miratra.q.io.FileContent;
import com.miratra.q.io.FileEntry;
import com.miratra.q.io.FileInfo;

import java.nio.file.Files;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The compare model of two files: loads both sides (a null content is a side that does not
 * exist), diffs them and folds unchanged runs while read-only. Only the right side can be edited.
 */
public final class CompareModel extends DiffModel {
    private static final BooleanProp TREAT_HTML_AS_TEXT = new HtmlAsTextProp();

    private final FileEntry leftFile;
    private final FileEntry rightFile;
    private final FileInfo leftInfo;
    private final FileInfo rightInfo;
    private final boolean rightEditable;
    private final FileContent leftContent;
    private FileContent rightContent;

    public CompareModel(@NotNull FileEntry leftFile, @Nullable FileContent leftContent, @NotNull FileInfo leftInfo, @NotNull FileEntry rightFile, @Nullable FileContent rightContent,
                        @NotNull FileInfo rightInfo, boolean rightEditable, @NotNull DiffListener listener) {
        super(List.of(), listener, new OptionsSource() {
            @Override
            public CompareOptions getOptions() {
                return CompareOptions.DEFAULT;
            }

            @Override
            public BooleanProp getTextSetting() {
                return TREAT_HTML_AS_TEXT;
            }
        }, new ThreadChecker());
        this.leftFile = leftFile;
        this.leftContent = leftContent;
        this.leftInfo = leftInfo;
        this.rightFile = rightFile;
        this.rightContent = rightContent;
        this.rightInfo = rightInfo;
        this.rightEditable = rightEditable;
    }

    /** Sets the right contents read by the next load (for example after the right file was saved). */
    public void setRightContent(@Nullable FileContent right) {
        this.rightContent = right;
    }

    /**
     * Reads both sides and installs the compare (worker thread); false when nothing changed.
     */
    public boolean load(boolean initial, @NotNull CancelCheck cancel) throws OperationCancelledException {
        final FileContent left = leftContent;
        final FileContent right = rightContent;
        final long stamp = modified(left) ^ modified(right) * 31;
        final ContentsFactory factory = (l, r, lEdit, rEdit, reason, li, ri, ls, rs, le, re, lt, rt, lr, rr, xml) ->
                new DiffInput(leftFile + "|" + rightFile, l, r, leftFile, rightFile, lEdit, rEdit && reason == null, li, ri, reason, stamp);
        final ContentSource charsets = (file, content) -> null;
        return readContents(isInitial -> createComparison(charsets, leftFile, rightFile, leftInfo, rightInfo, resolveWithDefault(left), resolveWithDefault(right), null, null, null, null, false,
                rightEditable, cancel, factory, isInitial), SideHints.EMPTY, null, initial, !initial, cancel);
    }

    private static long modified(@Nullable FileContent content) {
        try {
            return content != null ? Files.getLastModifiedTime(content.path()).toMillis() : 0;
        } catch (java.io.IOException e) {
            return 0;
        }
    }

    /** Whether HTML files are compared as plain text. */
    static final class HtmlAsTextProp extends @QPropDescB(key = "diff.treatHtmlAsText", def = true, desc = "Compare HTML files as text") BooleanProp {
    }
}
