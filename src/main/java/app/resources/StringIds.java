/*
 * Names the string entries as int constants that share the upper half 0x7f0e; as in the other
 * resource tables, each is a compile-time constant that javac inlines wherever it is read, so
 * callers must be rebuilt after a value changes.
 */
package app.resources;

public final class StringIds {

    /**
     * Consecutive from low half 0x0027 (39) up to 0x0041 (65) at abc_toolbar_collapse_description:
     * 27 fields, 27 values, none skipped.
     */
    public static final int abc_action_bar_home_description = 0x7f0e0027;
    public static final int abc_action_bar_up_description = 0x7f0e0028;
    public static final int abc_action_menu_overflow_description = 0x7f0e0029;
    public static final int abc_action_mode_done = 0x7f0e002a;
    public static final int abc_activity_chooser_view_see_all = 0x7f0e002b;
    public static final int abc_activitychooserview_choose_application = 0x7f0e002c;
    public static final int abc_capital_off = 0x7f0e002d;
    public static final int abc_capital_on = 0x7f0e002e;
    public static final int abc_menu_alt_shortcut_label = 0x7f0e002f;
    public static final int abc_menu_ctrl_shortcut_label = 0x7f0e0030;
    public static final int abc_menu_delete_shortcut_label = 0x7f0e0031;
    public static final int abc_menu_enter_shortcut_label = 0x7f0e0032;
    public static final int abc_menu_function_shortcut_label = 0x7f0e0033;
    public static final int abc_menu_meta_shortcut_label = 0x7f0e0034;
    public static final int abc_menu_shift_shortcut_label = 0x7f0e0035;
    public static final int abc_menu_space_shortcut_label = 0x7f0e0036;
    public static final int abc_menu_sym_shortcut_label = 0x7f0e0037;
    public static final int abc_prepend_shortcut_label = 0x7f0e0038;
    public static final int abc_search_hint = 0x7f0e0039;
    public static final int abc_searchview_description_clear = 0x7f0e003a;
    public static final int abc_searchview_description_query = 0x7f0e003b;
    public static final int abc_searchview_description_search = 0x7f0e003c;
    public static final int abc_searchview_description_submit = 0x7f0e003d;
    public static final int abc_searchview_description_voice = 0x7f0e003e;
    public static final int abc_shareactionprovider_share_with = 0x7f0e003f;
    public static final int abc_shareactionprovider_share_with_application = 0x7f0e0040;
    public static final int abc_toolbar_collapse_description = 0x7f0e0041;
    /**
     * After that run the low half jumps to 0xfc (252) and then 0x110 (272); 0x110 needs more than
     * one byte but still fits the 16 low bits, so the upper half stays 0x7f0e for every field.
     */
    public static final int search_menu_title = 0x7f0e00fc;
    public static final int status_bar_notification_info_overflow = 0x7f0e0110;
}
