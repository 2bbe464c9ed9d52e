/*
 * Maps layout names to int constants whose upper 16 bits are 0x7f0b, the same layout of values as
 * the drawable and string tables, so no value here can equal one there, since those use 0x7f07 and
 * 0x7f0e. Like them, the fields are compile-time constants that javac inlines into each caller.
 */
package app.resources;

public final class LayoutIds {

    /**
     * The abc_ run starts at low half 0x0000 and rises by one per field through abc_tooltip at
     * 0x001b, 28 values for 28 fields.
     */
    public static final int abc_action_bar_title_item = 0x7f0b0000;
    public static final int abc_action_bar_up_container = 0x7f0b0001;
    public static final int abc_action_menu_item_layout = 0x7f0b0002;
    public static final int abc_action_menu_layout = 0x7f0b0003;
    public static final int abc_action_mode_bar = 0x7f0b0004;
    public static final int abc_action_mode_close_item_material = 0x7f0b0005;
    public static final int abc_activity_chooser_view = 0x7f0b0006;
    public static final int abc_activity_chooser_view_list_item = 0x7f0b0007;
    public static final int abc_alert_dialog_button_bar_material = 0x7f0b0008;
    public static final int abc_alert_dialog_material = 0x7f0b0009;
    public static final int abc_alert_dialog_title_material = 0x7f0b000a;
    public static final int abc_cascading_menu_item_layout = 0x7f0b000b;
    public static final int abc_dialog_title_material = 0x7f0b000c;
    public static final int abc_expanded_menu_layout = 0x7f0b000d;
    public static final int abc_list_menu_item_checkbox = 0x7f0b000e;
    public static final int abc_list_menu_item_icon = 0x7f0b000f;
    public static final int abc_list_menu_item_layout = 0x7f0b0010;
    public static final int abc_list_menu_item_radio = 0x7f0b0011;
    public static final int abc_popup_menu_header_item_layout = 0x7f0b0012;
    public static final int abc_popup_menu_item_layout = 0x7f0b0013;
    public static final int abc_screen_content_include = 0x7f0b0014;
    public static final int abc_screen_simple = 0x7f0b0015;
    public static final int abc_screen_simple_overlay_action_mode = 0x7f0b0016;
    public static final int abc_screen_toolbar = 0x7f0b0017;
    public static final int abc_search_dropdown_item_icons_2line = 0x7f0b0018;
    public static final int abc_search_view = 0x7f0b0019;
    public static final int abc_select_dialog_material = 0x7f0b001a;
    public static final int abc_tooltip = 0x7f0b001b;
    /**
     * From here the values still ascend but are sparse: 0x48, 0x8f, 0x90, 0x97, 0x98, 0x9c, 0x9d,
     * then 0xa3 to 0xa5; a jump such as 0x1b to 0x48 (27 to 72) leaves 44 values with no field
     * here.
     */
    public static final int custom_dialog = 0x7f0b0048;
    public static final int notification_action = 0x7f0b008f;
    public static final int notification_action_tombstone = 0x7f0b0090;
    public static final int notification_template_custom_big = 0x7f0b0097;
    public static final int notification_template_icon_group = 0x7f0b0098;
    public static final int notification_template_part_chronometer = 0x7f0b009c;
    public static final int notification_template_part_time = 0x7f0b009d;
    public static final int select_dialog_item_material = 0x7f0b00a3;
    public static final int select_dialog_multichoice_material = 0x7f0b00a4;
    public static final int select_dialog_singlechoice_material = 0x7f0b00a5;
    /**
     * Largest value in the class, 0x7f0b00ab; a constant added after it needs a higher low half
     * that no field holds to keep the ascending order.
     */
    public static final int support_simple_spinner_dropdown_item = 0x7f0b00ab;
}
