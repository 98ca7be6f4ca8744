package talvatra;

/**
 * A key stroke that performs an action: SWT modifier mask and key code.
 */
public record Shortcut(int modifiers, int keyCode) {
    public static Shortcut of(int modifiers, int keyCode) {
        return new Shortcut(modifiers, keyCode);
    }

    /** Whether the key event (its state mask and key code) is this shortcut. */
    public boolean matches(int stateMask, int keyCode) {
        return (stateMask & org.eclipse.swt.SWT.MODIFIER_MASK) == modifiers && keyCode == this.keyCode;
    }
}
