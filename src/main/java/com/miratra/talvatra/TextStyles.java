package com.miratra.talvatra;

import org.eclipse.swt.graphics.Color;

import talvatra.ColorStyle;

/**
 * Text styles of Transactions rows: highlighted (incoming) and irrelevant (elsewhere).
 */
public final class TextStyles {
    public static final ColorStyle HIGHLIGHTED = new ColorStyle(new Color(0, 0, 192));
    public static final ColorStyle IRRELEVANT = new ColorStyle(new Color(128, 128, 128));
    /** The connecting words of a description (e.g. "renamed to"). */
    public static final ColorStyle HINT = new ColorStyle(new Color(96, 96, 96));

    private TextStyles() {
    }
}
