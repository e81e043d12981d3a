/*
 * Holds a flat table of named int constants and nothing else: there are no methods, no changing
 * state and no logic. Other code reads a field such as app_name to get a fixed number, so the only
 * contract is that each name keeps its value. Every field is static, final and set from an int
 * literal, so Java treats each one as a compile-time constant. The compiler copies its value into
 * the class files of any code that reads it, so a changed number reaches those callers only after
 * they are recompiled too.
 */
package io.elnonor.opentrace;

/**
 * Declared final, so it cannot be subclassed. It has no explicit constructor, so Java supplies a
 * public no-argument one, but an instance carries no fields of its own and all reads go through
 * the class name.
 */
public final class StringResourceIds {
    /**
     * Values rise strictly from this first field to the last, from 2131755012 up to 2131755297,
     * and no two fields share a value. A number seen at run time therefore maps back to at most
     * one name here. Keep that property when adding a field, or code that compares a number
     * against these values can match the wrong name.
     */
    public static final int abc_action_bar_home_description= 2131755012;
    public static final int abc_action_bar_up_description= 2131755013;
    public static final int abc_action_menu_overflow_description= 2131755014;
    public static final int abc_action_mode_done= 2131755015;
    public static final int abc_activity_chooser_view_see_all= 2131755016;
    public static final int abc_activitychooserview_choose_application= 2131755017;
    public static final int abc_capital_off= 2131755018;
    public static final int abc_capital_on= 2131755019;
    public static final int abc_menu_alt_shortcut_label= 2131755020;
    public static final int abc_menu_ctrl_shortcut_label= 2131755021;
    public static final int abc_menu_delete_shortcut_label= 2131755022;
    public static final int abc_menu_enter_shortcut_label= 2131755023;
    public static final int abc_menu_function_shortcut_label= 2131755024;
    public static final int abc_menu_meta_shortcut_label= 2131755025;
    public static final int abc_menu_shift_shortcut_label= 2131755026;
    public static final int abc_menu_space_shortcut_label= 2131755027;
    public static final int abc_menu_sym_shortcut_label= 2131755028;
    public static final int abc_prepend_shortcut_label= 2131755029;
    public static final int abc_search_hint= 2131755030;
    public static final int abc_searchview_description_clear= 2131755031;
    public static final int abc_searchview_description_query= 2131755032;
    public static final int abc_searchview_description_search= 2131755033;
    public static final int abc_searchview_description_submit= 2131755034;
    public static final int abc_searchview_description_voice= 2131755035;
    public static final int abc_shareactionprovider_share_with= 2131755036;
    public static final int abc_shareactionprovider_share_with_application= 2131755037;
    public static final int abc_toolbar_collapse_description= 2131755038;
    /**
     * app_name jumps to 2131755054 from 2131755038 on the line above, so the fifteen numbers from
     * 2131755039 to 2131755053 have no field here. Code that walks a numeric range between two of
     * these constants cannot assume each number has a name.
     */
    public static final int app_name = 2131755054;
    public static final int app_permission_status= 2131755055;
    public static final int appbar_scrolling_view_behavior= 2131755057;
    public static final int battery_optimiser= 2131755058;
    public static final int bluetooth_on= 2131755062;
    public static final int bottom_sheet_behavior= 2131755064;
    /**
     * Some declarations put a space before the equals sign and most do not. The spacing has no
     * effect on the value, so either form compiles the same when a field is added.
     */
    public static final int cancel = 2131755089;
    public static final int character_counter_content_description= 2131755090;
    public static final int character_counter_overflowed_content_description= 2131755091;
    public static final int character_counter_pattern= 2131755092;
    public static final int chip_text= 2131755093;
    public static final int clear_text_end_icon_content_description= 2131755094;
    public static final int error_icon_content_description= 2131755105;
    public static final int exposed_dropdown_menu_content_description= 2131755106;
    public static final int fab_transformation_scrim_behavior= 2131755107;
    public static final int fab_transformation_sheet_behavior= 2131755108;
    /**
     * The double underscore in fastscroll__app_name is part of the identifier as written. A
     * reference spelled with a single underscore will not compile.
     */
    public static final int fastscroll__app_name= 2131755110;
    public static final int help_action = 2131755113;
    public static final int help_us_identify= 2131755114;
    public static final int hide_bottom_view_on_scroll_behavior= 2131755115;
    public static final int how_to_help = 2131755123;
    public static final int icon_content_description= 2131755124;
    public static final int location_on= 2131755127;
    public static final int mtrl_badge_numberless_content_description= 2131755166;
    public static final int mtrl_chip_close_icon_content_description= 2131755167;
    public static final int mtrl_exceed_max_badge_number_suffix= 2131755168;
    public static final int mtrl_picker_a11y_next_month= 2131755169;
    public static final int mtrl_picker_a11y_prev_month= 2131755170;
    public static final int mtrl_picker_announce_current_selection= 2131755171;
    public static final int mtrl_picker_cancel= 2131755172;
    public static final int mtrl_picker_confirm= 2131755173;
    public static final int mtrl_picker_date_header_selected= 2131755174;
    public static final int mtrl_picker_date_header_title= 2131755175;
    public static final int mtrl_picker_date_header_unselected= 2131755176;
    public static final int mtrl_picker_day_of_week_column_header= 2131755177;
    public static final int mtrl_picker_invalid_format= 2131755178;
    public static final int mtrl_picker_invalid_format_example= 2131755179;
    public static final int mtrl_picker_invalid_format_use= 2131755180;
    public static final int mtrl_picker_invalid_range= 2131755181;
    public static final int mtrl_picker_navigate_to_year_description= 2131755182;
    public static final int mtrl_picker_out_of_range= 2131755183;
    public static final int mtrl_picker_range_header_only_end_selected= 2131755184;
    public static final int mtrl_picker_range_header_only_start_selected= 2131755185;
    public static final int mtrl_picker_range_header_selected= 2131755186;
    public static final int mtrl_picker_range_header_title= 2131755187;
    public static final int mtrl_picker_range_header_unselected= 2131755188;
    public static final int mtrl_picker_save= 2131755189;
    public static final int mtrl_picker_text_input_date_hint= 2131755190;
    public static final int mtrl_picker_text_input_date_range_end_hint= 2131755191;
    public static final int mtrl_picker_text_input_date_range_start_hint= 2131755192;
    public static final int mtrl_picker_text_input_day_abbr= 2131755193;
    public static final int mtrl_picker_text_input_month_abbr= 2131755194;
    public static final int mtrl_picker_text_input_year_abbr= 2131755195;
    public static final int mtrl_picker_toggle_to_calendar_input_mode= 2131755196;
    public static final int mtrl_picker_toggle_to_day_selection= 2131755197;
    public static final int mtrl_picker_toggle_to_text_input_mode= 2131755198;
    public static final int mtrl_picker_toggle_to_year_selection= 2131755199;
    public static final int nav_app_bar_navigate_up_description= 2131755200;
    public static final int nav_app_bar_open_drawer_description= 2131755201;
    public static final int no_result_found= 2131755205;
    /**
     * Short names such as ok, cancel and stop share one namespace with the longer ones. A new
     * field must not reuse any existing name, since Java rejects two fields with the same name in
     * one class.
     */
    public static final int ok = 2131755206;
    public static final int open_location_setting = 2131755207;
    public static final int password_toggle_content_description= 2131755210;
    public static final int path_password_eye= 2131755211;
    public static final int path_password_eye_mask_strike_through= 2131755212;
    public static final int path_password_eye_mask_visible= 2131755213;
    public static final int path_password_strike_through= 2131755214;
    public static final int permission_location_rationale = 2131755215;
    public static final int permission_write_rationale = 2131755216;
    /**
     * push_noti is 2131755258, while permission_write_rationale just above is 2131755216. That
     * leaves the 41 numbers from 2131755217 to 2131755257 without a name in this table.
     */
    public static final int push_noti= 2131755258;
    public static final int rationale_ask= 2131755261;
    public static final int rationale_ask_again= 2131755262;
    public static final int restart_app_setup= 2131755263;
    public static final int search_hint= 2131755278;
    public static final int search_menu_title= 2131755279;
    public static final int select_country= 2131755280;
    public static final int service_not_ok_action = 2131755283;
    public static final int service_not_ok_body = 2131755284;
    public static final int service_not_ok_title = 2131755285;
    public static final int service_ok_body = 2131755286;
    public static final int service_ok_title = 2131755287;
    public static final int setup_incomplete= 2131755288;
    public static final int status_bar_notification_info_overflow= 2131755291;
    public static final int stop= 2131755292;
    public static final int title_home= 2131755295;
    /**
     * This is the last and largest value. A field appended after it that keeps the ascending order
     * needs a number above 2131755297.
     */
    public static final int title_settings_dialog= 2131755297;
}
