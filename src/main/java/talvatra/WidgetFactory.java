/*
 * Creates and configures SWT widgets with shared defaults: translated captions, macOS layout
 * insets, dispose-hook registration and keyboard handling. Text-based factories share
 * createTextInternal and installKeyFilter, which set the Mod1+A select-all and the rules for
 * Return and Tab traversal, and configureKeyBindings adds StyledText key bindings. Progress
 * helpers map any value range onto a fixed scale of 0 to 500. Flags read once at class load
 * control debug outlines and keypad Enter handling.
 */
package talvatra;

import com.miratra.q.core.prop.BooleanProp;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WidgetFactory {

    /**
     * Read once when the class loads; a later change to the config value has no effect until
     * restart.
     */
    private static final boolean paintOutline = AppConfig.getBoolean("debug.panel.paintOutline", false);

    /**
     * True on macOS; passed to the keypad preference's getValue in handleKeypadEnter.
     */
    public static final boolean keypadEnterDefault = HostPlatform.isMac();

    /**
     * One shared preference instance serves every keypad Enter check.
     */
    private static final BooleanProp keypadPreference = new KeypadCrPreference();

    @NotNull
    public static Button createToggleButton(final boolean selection, @NotNull final Composite c) {
        // The flag is the toggle button's initial selection.
        final Button result = new Button(c, SWT.TOGGLE);
        // The initial selection is applied after the dispose hook has run on the new widget.
        SwtDisplay.getDisposeHook().apply(result);
        result.setSelection(selection);
        if (HostPlatform.isMac()) {
            // The extra insets apply on macOS only; other platforms keep the layout defaults.
            LayoutManager.setInsets(result, new GridInsets(6, 0, 6, 3));
        }
        return result;
    }

    @NotNull
    public static Button createCheckBox(@NotNull final String title, @NotNull final Composite c) {
        final Button result = new Button(c, SWT.CHECK);
        SwtDisplay.getDisposeHook().apply(result);
        // The caption is translated with the checkbox widget type and the parent composite.
        result.setText(Internationalization.translate(title, WidgetType.checkbox, c));

        if (HostPlatform.isMac()) {
            LayoutManager.setInsets(result, new GridInsets(0, 1, 0, 0));
        }

        return result;
    }

    @NotNull
    public static Combo createComboBox(@NotNull final Composite c) {
        final Combo result = new Combo(c, SWT.BORDER);
        SwtDisplay.getDisposeHook().apply(result);

        if (HostPlatform.isMac()) {
            LayoutManager.setInsets(result, new GridInsets(0, 0, 3, 2));
        }

        // ESC closes an open drop-down list; Mod1+A selects the whole text.
        result.addListener(SWT.KeyDown, e -> {
            // Only modifier bits are kept and compared exactly, so for example Shift+Mod1+A
            // matches neither shortcut.
            final int modifiers = e.stateMask & SWT.MODIFIER_MASK;

            // ESC is consumed only while the list is open; with the list closed the key passes
            // through untouched.
            if (modifiers == 0 && e.keyCode == SWT.ESC && result.getListVisible()) {
                result.setListVisible(false);
                e.doit = false;
                // Besides cancelling the key, setting the type to None keeps the remaining SWT
                // listeners from seeing the event.
                e.type = SWT.None;
            } else if (modifiers == SWT.MOD1 && e.keyCode == 'a') {
                // Selects from 0 to the text length, e.g. "hello" gives (0, 5).
                result.setSelection(new Point(0, result.getText().length()));
                e.doit = false;
                e.type = SWT.None;
            }
        });

        return result;
    }

    @NotNull
    public static Combo createReadOnlyComboBox(@NotNull final Composite c) {
        // Read-only lets the user pick items but not type free text.
        final Combo result = new Combo(c, SWT.BORDER | SWT.READ_ONLY);
        SwtDisplay.getDisposeHook().apply(result);

        if (HostPlatform.isMac()) {
            LayoutManager.setInsets(result, new GridInsets(0, 0, 3, 3));
        }

        return result;
    }

    @NotNull
    public static Label createEmptyLabel(@NotNull final Composite parent) {
        final Label result = new Label(parent, SWT.NONE);
        SwtDisplay.getDisposeHook().apply(result);
        return result;
    }

    @NotNull
    public static Label createImageLabel(@NotNull final Image image, @NotNull final Composite c) {
        final Label result = new Label(c, SWT.NONE);
        SwtDisplay.getDisposeHook().apply(result);
        result.setImage(image);

        return result;
    }

    @NotNull
    public static Control createControl(@NotNull final Badge desc, @NotNull final Composite c) {
        // Building is fully delegated to ControlBuilder.
        return new ControlBuilder(desc, c).create();
    }

    @NotNull
    public static Label createTextLabel(@NotNull final String title, @NotNull final Composite c) {
        // Only the caption is translated here; style is left-aligned with no wrapping.
        return createStyledLabel(Internationalization.translate(title, WidgetType.label, c), SWT.LEFT, c);
    }

    @NotNull
    public static Label createWrappedLabel(@NotNull final String title, @NotNull final Composite c) {
        // Unlike createTextLabel, the title is used as given without translation.
        return createStyledLabel(title, SWT.LEFT | SWT.WRAP, c);
    }

    @NotNull
    public static Label createStyledLabel(@NotNull final String title, final int style, @NotNull final Composite c) {
        final Label result = new Label(c, style);
        SwtDisplay.getDisposeHook().apply(result);
        result.setText(title);

        return result;
    }

    @NotNull
    public static Link createLink(@NotNull final String text, @NotNull final Listener listener, @NotNull final Composite c) {
        // A null font makes createFontLink register the link with the dispose hook instead of
        // setting a font.
        return createFontLink(text, null, listener, c);
    }

    @NotNull
    public static Link createFontLink(@NotNull final String text, @Nullable final Font font, @NotNull final Listener listener, @NotNull final Composite c) {
        final Link result = new Link(c, SWT.NONE);

        // The dispose hook runs only when no font is given; with a font, setFont is called
        // instead.
        if (font != null) {
            result.setFont(font);
        } else {
            SwtDisplay.getDisposeHook().apply(result);
        }

        ScreenUtils.styleLink(result);

        if (HostPlatform.isMac()) {
            LayoutManager.setInsets(result, new GridInsets(0, 0, 0, 2));
        }

        // The text is translated before the selection listener is added, and that listener fires
        // when a link in the text is activated.
        result.setText(Internationalization.translate(text, WidgetType.label, c));
        result.addListener(SWT.Selection, listener);

        return result;
    }

    @NotNull
    public static Composite createOutlinedComposite(@NotNull final Composite c) {
        final Composite result = new Composite(c, SWT.NO_RADIO_GROUP);
        // The red outline is drawn only when the debug flag was set at class load.
        if (paintOutline) {
            result.addPaintListener(e -> {
                e.gc.setForeground(result.getDisplay().getSystemColor(SWT.COLOR_RED));
                final Point size = result.getSize();
                // Subtracting 1 keeps the rectangle inside the widget, e.g. size 100x50 draws from
                // (0, 0) to (99, 49).
                e.gc.drawRectangle(0, 0, size.x - 1, size.y - 1);
            });
        }
        return result;
    }

    /* progress */

    public static void initProgressBar(final ProgressBar progress) {
        // The bar uses a fixed 0 to 500 scale, which updateProgressBar assumes.
        progress.setMinimum(0);
        progress.setMaximum(500);
    }

    /**
     * Scales value onto 0 to 500, e.g. 30 of 120 gives round(30 * 500 / 120) = 125; results
     * outside the range are clamped to it.
     */
    public static void updateProgressBar(final long value, final long maximum, final ProgressBar progress) {
        //noinspection NumericCastThatLosesPrecision,NumericCastThatLosesPrecision
        progress.setSelection(Math.clamp((int) Math.round(1.0 * value * 500.0 / maximum), 0, 500));
    }

    public static void updateProgress(final long value, final long maximum, final ProgressPanel listener) {
        // A zero maximum is passed through unscaled, which also avoids dividing by zero.
        if (maximum == 0) {
            listener.setProgress(value, maximum);
        } else {
            // Same 500-step scale as the progress bar, e.g. 3 of 4 reports (375, 500).
            final long maxi = 500;

            //noinspection NumericCastThatLosesPrecision,NumericCastThatLosesPrecision
            listener.setProgress(Math.clamp((int) Math.round(1.0 * value * maxi / maximum), 0, maxi), maxi);
        }
    }

    /* radio */

    @NotNull
    public static Button createRadioButton(
            @NotNull final String title,
            @NotNull final RadioGroup group,
            @NotNull final Composite c
    ) {
        final Button result = new Button(c, SWT.RADIO);
        SwtDisplay.getDisposeHook().apply(result);
        result.setText(Internationalization.translate(title, WidgetType.radioButton, c));
        // Joining the group ties this button's selection to the group's other radio buttons.
        group.add(result);

        if (HostPlatform.isMac()) {
            LayoutManager.setInsets(result, new GridInsets(0, 1, 0, 0));
        }

        return result;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    /* text */

    @NotNull
    public static EditorWidget createBorderedEditor(@NotNull final Composite c) {
        return new EditorWidget(c, SWT.SMOOTH | SWT.HORIZONTAL);
    }

    @NotNull
    public static EditorWidget createSingleLineEditor(@NotNull final Composite c) {
        return new EditorWidget(c, SWT.SMOOTH | SWT.VERTICAL);
    }

    @NotNull
    public static StyledText createStyledText(@NotNull final Composite c, final int style) {
        final StyledText result = new StyledText(c, style);
        // Selection hiding is always enabled here before the "no-selection" theme is applied.
        configureStyledText(result, true);
        ThemeSupport.apply("no-selection", result);
        return result;
    }

    /**
     * Provides common configuration steps for StyledText widgets.
     */
    public static void configureStyledText(final StyledText text, final boolean selectionColors) {
        // Order: traversal filter, then key bindings, then optional focus-based selection colors.
        installKeyFilter(text);
        configureKeyBindings(text);
        if (selectionColors) {
            applySelectionColors(text);
        }
    }

    public static void configureKeyBindings(@NotNull final StyledText text) {
        // Mod1+A selects all, and Ctrl+Backspace and Ctrl+Delete delete the previous or next word.
        text.setKeyBinding('A' | SWT.MOD1, ST.SELECT_ALL);
        text.setKeyBinding(SWT.CTRL | SWT.BS, ST.DELETE_WORD_PREVIOUS);
        text.setKeyBinding(SWT.CTRL | SWT.DEL, ST.DELETE_WORD_NEXT);

        // The macOS bindings apply when the system property is unset or exactly "true"; any other
        // value turns them off.
        if (HostPlatform.isMac() && "true".equals(System.getProperty("swt.modifiers.macOS", "true"))) {
            // Emacs-style Ctrl key bindings on macOS.
            bindMacKey('A', SWT.HOME, SWT.SHIFT | SWT.HOME, text);
            bindMacKey('B', SWT.ARROW_LEFT, SWT.SHIFT | SWT.ARROW_LEFT, text);
            bindMacKey('E', SWT.END, SWT.SHIFT | SWT.END, text);
            bindMacKey('F', SWT.ARROW_RIGHT, SWT.SHIFT | SWT.ARROW_RIGHT, text);
            bindMacKey('N', SWT.ARROW_DOWN, SWT.SHIFT | SWT.ARROW_DOWN, text);
            bindMacKey('P', SWT.ARROW_UP, SWT.SHIFT | SWT.ARROW_UP, text);

            // Ctrl+D and Ctrl+H delete one character forward or back, and Ctrl+W deletes the
            // previous word.
            text.setKeyBinding(SWT.CTRL | 'D', ST.DELETE_NEXT);
            text.setKeyBinding(SWT.CTRL | 'H', ST.DELETE_PREVIOUS);
            text.setKeyBinding(SWT.CTRL | 'W', ST.DELETE_WORD_PREVIOUS);
        }
    }

    @NotNull
    public static Text createText(final boolean multi, final boolean readonly, @NotNull final Composite c) {
        // Both scroll bars and a border are always present. Multi adds wrapping and readonly
        // makes the text read-only.
        int style = SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL;
        // For example multi and readonly both true yield BORDER, H_SCROLL, V_SCROLL, WRAP and
        // READ_ONLY.
        if (multi) style |= SWT.WRAP;
        if (readonly) style |= SWT.READ_ONLY;

        // The shared helper adds SWT.MULTI and installs the traversal key filter.
        return createEditableText(c, style);
    }

    @NotNull
    public static Text createHintText(final String title, @NotNull final Composite c) {
        // A search field with search and cancel icons; the title is shown as the empty-field hint
        // through setMessage.
        final int style = SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL;
        final Text result = new Text(c, style);
        SwtDisplay.getDisposeHook().apply(result);
        result.setMessage(title);

        return result;
    }

    /** @param single whether Mod1+A selects the whole text */
    @NotNull
    public static Text createPlainText(@NotNull final Composite c, final boolean single) {
        // The single flag only decides whether the Mod1+A select-all listener is installed.
        return createTextInternal(c, SWT.SINGLE | SWT.BORDER, single);
    }

    @NotNull
    public static Text createTextWithStyle(@NotNull final Composite c, final int style) {
        // SWT.SINGLE is always added to the caller's style, and select-all is always installed.
        return createTextInternal(c, SWT.SINGLE | style, true);
    }

    @NotNull
    public static Text createOptionalText(final boolean multi, @NotNull final Composite c) {
        int style = SWT.SINGLE | SWT.BORDER;
        // The flag only picks alignment here: true aligns right, false aligns left, and the field
        // stays single-line either way.
        if (multi) {
            style |= SWT.RIGHT;
        } else {
            style |= SWT.LEFT;
        }

        return createTextInternal(c, style, true);
    }

    /**
     * Lets the keypad Enter key reach the enabled default button if the preference allows it.
     */
    public static void handleKeypadEnter(final Event event) {
        // Acts only on keypad Enter when the preference allows it, and sets doit only when the
        // shell has an enabled default button; otherwise doit is left as it was.
        if (event.keyCode == SWT.KEYPAD_CR && keypadPreference.getValue(keypadEnterDefault)) {
            final Button button = ((Control) event.widget).getShell().getDefaultButton();
            if (button != null && button.isEnabled()) {
                event.doit = true;
            }
        }
    }

    public static @NotNull Slider createSlider(final @NotNull Composite c) {
        // The preferred height is set to three times the preferred width, e.g. a width of 16 gives
        // 16x48.
        final Slider result = new Slider(c, SWT.VERTICAL | SWT.V_SCROLL);
        final Point defaultSize = LayoutManager.getPreferredSize(result);
        LayoutManager.setPreferredSize(result, new Point(defaultSize.x, defaultSize.x * 3));
        return result;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    /* private */

    /**
     * Hides the selection highlight while the widget has no focus.
     */
    private static void applySelectionColors(@NotNull final StyledText text) {
        // Starts in the unfocused look; the focus listener then swaps between default and hidden
        // selection colors.
        text.setSelectionBackground(text.getBackground());
        text.setSelectionForeground(text.getForeground());

        text.addFocusListener(new SelectionColorFocusListener(text));
    }

    @NotNull
    private static Text createEditableText(@NotNull final Composite c, final int style) {
        // SWT.MULTI is always added, with select-all and the traversal filter installed.
        final Text result = createTextInternal(c, SWT.MULTI | style, true);
        installKeyFilter(result);
        return result;
    }

    /** Binds Ctrl+key and Ctrl+Shift+key to the given actions. */
    private static void bindMacKey(final char key, final int plain, final int extended, final StyledText text) {
        // For example 'A' maps Ctrl+A to HOME and Ctrl+Shift+A to Shift+HOME.
        text.setKeyBinding(key | SWT.CTRL, plain);
        text.setKeyBinding(key | SWT.SHIFT | SWT.CTRL, extended);
    }

    /**
     * Decides which Return and Tab key presses traverse out of the widget.
     */
    private static void installKeyFilter(final Control text) {
        // Traverse events come before the key reaches the widget, so doit here decides whether
        // Return or Tab leaves the widget.
        text.addListener(SWT.Traverse, e -> {
            if (e.detail == SWT.TRAVERSE_RETURN) {
                final int modifiers = e.stateMask & SWT.MODIFIER_MASK;
                // Only Ctrl+Return traverses everywhere; a plain Return stays in the widget as
                // input.
                e.doit = modifiers == SWT.CTRL;
                if (!e.doit) {
                    if (HostPlatform.isMac()) {
                        // On macOS, keypad Enter and Command+Return also traverse.
                        e.doit = e.keyLocation == SWT.KEYPAD
                                || modifiers == SWT.COMMAND;
                    }
                    if (!e.doit) {
                        // A Return still not traversing is passed to handleKeypadEnter as the last
                        // check.
                        handleKeypadEnter(e);
                    }
                }
            } else if (e.detail == SWT.TRAVERSE_TAB_NEXT
                    || e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
                // Tab or Shift+Tab without Mod1 always leaves the widget; with Mod1, doit is left
                // unchanged.
                if ((e.stateMask & SWT.MOD1) == 0) {
                    e.doit = true;
                }
            }
        });
    }

    private static Text createTextInternal(@NotNull final Composite c, final int style, final boolean single) {
        final Text result = new Text(c, style);
        SwtDisplay.getDisposeHook().apply(result);

        // The macOS insets apply only to single-line styles.
        if ((style & SWT.SINGLE) > 0 && HostPlatform.isMac()) {
            LayoutManager.setInsets(result, new GridInsets(0, 1, 0, 0));
        }

        if (single) {
            //noinspection Convert2Lambda
            result.addListener(SWT.KeyDown, new Listener() {
                @Override
                public void handleEvent(final Event e) {
                    // A key already cancelled by an earlier listener is left alone.
                    if (!e.doit) {
                        return;
                    }

                    // The whole state mask must equal MOD1, so any extra modifier prevents
                    // select-all.
                    if (e.stateMask == SWT.MOD1 && e.keyCode == 'a') {
                        result.selectAll();
                        e.doit = false;
                    }
                }
            });
        }

        return result;
    }
}
