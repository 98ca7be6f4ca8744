package talvatra;

import org.eclipse.swt.graphics.RGB;
import org.jetbrains.annotations.NotNull;

/**
 * Colours of a text compare: a change kind's line background and, stronger, its changed text.
 */
public interface EditorTheme {
    EditorTheme DEFAULT = new EditorTheme() {
    };

    @NotNull
    default RGB getChangeColor(@NotNull BlockType type, boolean strong) {
        return switch (type) {
            case added -> strong ? new RGB(150, 230, 150) : new RGB(215, 245, 215);
            case removed -> strong ? new RGB(240, 160, 160) : new RGB(250, 220, 220);
            case modified -> strong ? new RGB(160, 190, 245) : new RGB(220, 230, 250);
            case unchanged -> strong ? new RGB(130, 130, 130) : new RGB(238, 238, 238);
        };
    }
}
