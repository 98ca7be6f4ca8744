/*
 * Enumerates the widget kinds a text can belong to, each with a three-letter code. createKey puts
 * that code into every translation key, so the same text on different widget types maps to
 * separate entries.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

public enum WidgetType {
    button("btn"),
    cardLabel("cdl"),
    category("ctg"),
    checkbox("chk"),
    combobox("cmb"),
    dialog("dlg"),
    dialogHeadline("hdl"),
    dialogFutherInformation("fur"),
    dialogInfo("inf"),
    dialogError("err"),
    dialogWarning("wrn"),
    editor("edt"),
    hint("hnt"),
    inlineHelpPanel("ihp"),
    label("lbl"),
    menu("mnu"),
    menuItem("mni"),
    notificationLink("ntl"),
    notificationMessage("ntm"),
    notificationTitle("ntt"),
    popup("pop"),
    radioButton("rbt"),
    tab("tab"),
    tableColumn("col"),
    tooltip("ttp"),
    toolBar("tbr"),
    toolBarTip("tbt"),
    window("wnd"),
    windowTitle("tle");

    /**
     * Read directly by createKey; getCode returns the same value.
     */
    final String code;

    private WidgetType(String code) {
        this.code = code;
    }

    /**
     * For example, button gives "btn".
     */
    @NotNull
    public String getCode() {
        String code = this.code;
        if (code == null) {
            fail(0);
        }

        return code;
    }

    private static void fail(int index) {
        String message = String.format("@NotNull method must not return null");
        throw new IllegalStateException(message);
    }
}
