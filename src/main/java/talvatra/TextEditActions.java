package talvatra;

/**
 * Editing commands of a text pane, as offered by the Edit menu and context menus.
 */
public interface TextEditActions {
    void cut();

    void paste();

    void insertText(String text);

    void replaceRange(int start, int length, String text);
}
