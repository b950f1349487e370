/*
 * Republishes drawable, layout and view-id values through three nested holder classes. Each field
 * copies the int held by the same-named field of R.drawable, R.layout or R.id. R is used
 * unqualified with nothing imported, so it resolves to the type of that name in this package.
 * There is no other logic: callers write GuidanceResources.DrawableIds.x where they would
 * otherwise name the R field. Renaming or removing a source field stops this file from compiling
 * until the matching field here changes too.
 */
package com.ixlevel.guidancelibrary;

/**
 * Declared final, so it cannot be subclassed. It keeps the implicit public constructor, but an
 * instance carries nothing, since only the nested classes hold data.
 */
public final class GuidanceResources {
  /**
   * If a source field is a compile-time constant, javac copies the number into every caller, and a
   * caller compiled against an older value keeps that value until it is recompiled. Otherwise the
   * value is read when DrawableIds is first initialized.
   */
  public static final class DrawableIds {
    /**
     * Each name on the left matches its source name exactly, so a search for either finds both.
     * Keep that pairing when adding entries.
     */
    public static final int abc_ab_share_pack_mtrl_alpha=  R.drawable.abc_ab_share_pack_mtrl_alpha;
    public static final int abc_action_bar_item_background_material=  R.drawable.abc_action_bar_item_background_material;
    public static final int abc_btn_borderless_material=  R.drawable.abc_btn_borderless_material;
    public static final int abc_btn_check_material=  R.drawable.abc_btn_check_material;
    /**
     * The _000 and _015 entries are two separate fields. Nothing here relates their numbers, so
     * choose each one by name.
     */
    public static final int abc_btn_check_to_on_mtrl_000=  R.drawable.abc_btn_check_to_on_mtrl_000;
    public static final int abc_btn_check_to_on_mtrl_015=  R.drawable.abc_btn_check_to_on_mtrl_015;
    public static final int abc_btn_colored_material=  R.drawable.abc_btn_colored_material;
    public static final int abc_btn_default_mtrl_shape=  R.drawable.abc_btn_default_mtrl_shape;
    public static final int abc_btn_radio_material=  R.drawable.abc_btn_radio_material;
    public static final int abc_btn_radio_to_on_mtrl_000=  R.drawable.abc_btn_radio_to_on_mtrl_000;
    public static final int abc_btn_radio_to_on_mtrl_015=  R.drawable.abc_btn_radio_to_on_mtrl_015;
    /**
     * The 00001 and 00012 switch entries are two independent copies like the check and radio pairs
     * above. Neither is derived from the other.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001=  R.drawable.abc_btn_switch_to_on_mtrl_00001;
    public static final int abc_btn_switch_to_on_mtrl_00012=  R.drawable.abc_btn_switch_to_on_mtrl_00012;
    public static final int abc_cab_background_internal_bg=  R.drawable.abc_cab_background_internal_bg;
    public static final int abc_cab_background_top_material=  R.drawable.abc_cab_background_top_material;
    public static final int abc_cab_background_top_mtrl_alpha=  R.drawable.abc_cab_background_top_mtrl_alpha;
    public static final int abc_control_background_material=  R.drawable.abc_control_background_material;
    public static final int abc_dialog_material_background=  R.drawable.abc_dialog_material_background;
    public static final int abc_edit_text_material=  R.drawable.abc_edit_text_material;
    /**
     * From here the icon entries follow the same rule. Each initializer reads only its own source,
     * so the order of the lines has no effect on any value.
     */
    public static final int abc_ic_ab_back_material=  R.drawable.abc_ic_ab_back_material;
    public static final int abc_ic_arrow_drop_right_black_24dp=  R.drawable.abc_ic_arrow_drop_right_black_24dp;
    public static final int abc_ic_clear_material=  R.drawable.abc_ic_clear_material;
    public static final int abc_ic_commit_search_api_mtrl_alpha=  R.drawable.abc_ic_commit_search_api_mtrl_alpha;
    public static final int abc_ic_go_search_api_material=  R.drawable.abc_ic_go_search_api_material;
    public static final int abc_ic_menu_copy_mtrl_am_alpha=  R.drawable.abc_ic_menu_copy_mtrl_am_alpha;
    public static final int abc_ic_menu_cut_mtrl_alpha=  R.drawable.abc_ic_menu_cut_mtrl_alpha;
    public static final int abc_ic_menu_overflow_material=  R.drawable.abc_ic_menu_overflow_material;
    public static final int abc_ic_menu_paste_mtrl_am_alpha=  R.drawable.abc_ic_menu_paste_mtrl_am_alpha;
    public static final int abc_ic_menu_selectall_mtrl_alpha=  R.drawable.abc_ic_menu_selectall_mtrl_alpha;
    public static final int abc_ic_menu_share_mtrl_alpha=  R.drawable.abc_ic_menu_share_mtrl_alpha;
    public static final int abc_ic_search_api_material=  R.drawable.abc_ic_search_api_material;
    /**
     * The star entries come in three size suffixes, in plain and half_ variants, six fields in
     * all. Code that picks a size must map to the field explicitly, not assemble a name at run
     * time.
     */
    public static final int abc_ic_star_black_16dp=  R.drawable.abc_ic_star_black_16dp;
    public static final int abc_ic_star_black_36dp=  R.drawable.abc_ic_star_black_36dp;
    public static final int abc_ic_star_black_48dp=  R.drawable.abc_ic_star_black_48dp;
    public static final int abc_ic_star_half_black_16dp=  R.drawable.abc_ic_star_half_black_16dp;
    public static final int abc_ic_star_half_black_36dp=  R.drawable.abc_ic_star_half_black_36dp;
    public static final int abc_ic_star_half_black_48dp=  R.drawable.abc_ic_star_half_black_48dp;
    public static final int abc_ic_voice_search_api_material=  R.drawable.abc_ic_voice_search_api_material;
    /**
     * The holo entries with _dark and _light suffixes are independent values, and nothing in this
     * class chooses between them by theme.
     */
    public static final int abc_item_background_holo_dark=  R.drawable.abc_item_background_holo_dark;
    public static final int abc_item_background_holo_light=  R.drawable.abc_item_background_holo_light;
    public static final int abc_list_divider_mtrl_alpha=  R.drawable.abc_list_divider_mtrl_alpha;
    public static final int abc_list_focused_holo=  R.drawable.abc_list_focused_holo;
    public static final int abc_list_longpressed_holo=  R.drawable.abc_list_longpressed_holo;
    public static final int abc_list_pressed_holo_dark=  R.drawable.abc_list_pressed_holo_dark;
    public static final int abc_list_pressed_holo_light=  R.drawable.abc_list_pressed_holo_light;
    public static final int abc_list_selector_background_transition_holo_dark=  R.drawable.abc_list_selector_background_transition_holo_dark;
    public static final int abc_list_selector_background_transition_holo_light=  R.drawable.abc_list_selector_background_transition_holo_light;
    public static final int abc_list_selector_disabled_holo_dark=  R.drawable.abc_list_selector_disabled_holo_dark;
    public static final int abc_list_selector_disabled_holo_light=  R.drawable.abc_list_selector_disabled_holo_light;
    /**
     * Each selector entry is copied directly, never built from the transition or disabled entries
     * listed beside it.
     */
    public static final int abc_list_selector_holo_dark=  R.drawable.abc_list_selector_holo_dark;
    public static final int abc_list_selector_holo_light=  R.drawable.abc_list_selector_holo_light;
    public static final int abc_menu_hardkey_panel_mtrl_mult=  R.drawable.abc_menu_hardkey_panel_mtrl_mult;
    public static final int abc_popup_background_mtrl_mult=  R.drawable.abc_popup_background_mtrl_mult;
    public static final int abc_ratingbar_indicator_material=  R.drawable.abc_ratingbar_indicator_material;
    public static final int abc_ratingbar_material=  R.drawable.abc_ratingbar_material;
    public static final int abc_ratingbar_small_material=  R.drawable.abc_ratingbar_small_material;
    /**
     * The scrubber, seekbar and spinner entries are plain copies too. Grouping them by prefix is
     * only a matter of naming, not of any shared value.
     */
    public static final int abc_scrubber_control_off_mtrl_alpha=  R.drawable.abc_scrubber_control_off_mtrl_alpha;
    public static final int abc_scrubber_control_to_pressed_mtrl_000=  R.drawable.abc_scrubber_control_to_pressed_mtrl_000;
    public static final int abc_scrubber_control_to_pressed_mtrl_005=  R.drawable.abc_scrubber_control_to_pressed_mtrl_005;
    public static final int abc_scrubber_primary_mtrl_alpha=  R.drawable.abc_scrubber_primary_mtrl_alpha;
    public static final int abc_scrubber_track_mtrl_alpha=  R.drawable.abc_scrubber_track_mtrl_alpha;
    public static final int abc_seekbar_thumb_material=  R.drawable.abc_seekbar_thumb_material;
    public static final int abc_seekbar_tick_mark_material=  R.drawable.abc_seekbar_tick_mark_material;
    public static final int abc_seekbar_track_material=  R.drawable.abc_seekbar_track_material;
    public static final int abc_spinner_mtrl_am_alpha=  R.drawable.abc_spinner_mtrl_am_alpha;
    public static final int abc_spinner_textfield_background_material=  R.drawable.abc_spinner_textfield_background_material;
    public static final int abc_switch_thumb_material=  R.drawable.abc_switch_thumb_material;
    public static final int abc_switch_track_mtrl_alpha=  R.drawable.abc_switch_track_mtrl_alpha;
    public static final int abc_tab_indicator_material=  R.drawable.abc_tab_indicator_material;
    public static final int abc_tab_indicator_mtrl_alpha=  R.drawable.abc_tab_indicator_mtrl_alpha;
    public static final int abc_text_cursor_material=  R.drawable.abc_text_cursor_material;
    /**
     * Text selection handles come as left, middle and right in dark and light, one field for each
     * of the six combinations.
     */
    public static final int abc_text_select_handle_left_mtrl_dark=  R.drawable.abc_text_select_handle_left_mtrl_dark;
    public static final int abc_text_select_handle_left_mtrl_light=  R.drawable.abc_text_select_handle_left_mtrl_light;
    public static final int abc_text_select_handle_middle_mtrl_dark=  R.drawable.abc_text_select_handle_middle_mtrl_dark;
    public static final int abc_text_select_handle_middle_mtrl_light=  R.drawable.abc_text_select_handle_middle_mtrl_light;
    public static final int abc_text_select_handle_right_mtrl_dark=  R.drawable.abc_text_select_handle_right_mtrl_dark;
    public static final int abc_text_select_handle_right_mtrl_light=  R.drawable.abc_text_select_handle_right_mtrl_light;
    /**
     * The textfield entries come in activated and default forms, plain and search, plus a
     * search_material entry. Each holds its own value.
     */
    public static final int abc_textfield_activated_mtrl_alpha=  R.drawable.abc_textfield_activated_mtrl_alpha;
    public static final int abc_textfield_default_mtrl_alpha=  R.drawable.abc_textfield_default_mtrl_alpha;
    public static final int abc_textfield_search_activated_mtrl_alpha=  R.drawable.abc_textfield_search_activated_mtrl_alpha;
    public static final int abc_textfield_search_default_mtrl_alpha=  R.drawable.abc_textfield_search_default_mtrl_alpha;
    public static final int abc_textfield_search_material=  R.drawable.abc_textfield_search_material;
    /**
     * abc_vector_test is copied exactly like the other entries.
     */
    public static final int abc_vector_test=  R.drawable.abc_vector_test;
    /**
     * btn_gui_bg and guidance1 to guidance5 are the drawable entries without the abc_ or
     * notification prefixes.
     */
    public static final int btn_gui_bg=  R.drawable.btn_gui_bg;
    /**
     * guidance1 through guidance5 are five independent fields, and nothing here makes their values
     * consecutive. Code that steps through them must list the fields rather than add an offset to
     * guidance1.
     */
    public static final int guidance1=  R.drawable.guidance1;
    public static final int guidance2=  R.drawable.guidance2;
    public static final int guidance3=  R.drawable.guidance3;
    public static final int guidance4=  R.drawable.guidance4;
    public static final int guidance5=  R.drawable.guidance5;
    /**
     * The notification and notify_ entries are copies like the rest. Each one holds exactly what
     * its namesake field holds.
     */
    public static final int notification_action_background=  R.drawable.notification_action_background;
    public static final int notification_bg=  R.drawable.notification_bg;
    public static final int notification_bg_low=  R.drawable.notification_bg_low;
    public static final int notification_bg_low_normal=  R.drawable.notification_bg_low_normal;
    public static final int notification_bg_low_pressed=  R.drawable.notification_bg_low_pressed;
    public static final int notification_bg_normal=  R.drawable.notification_bg_normal;
    public static final int notification_bg_normal_pressed=  R.drawable.notification_bg_normal_pressed;
    public static final int notification_icon_background=  R.drawable.notification_icon_background;
    public static final int notification_template_icon_bg=  R.drawable.notification_template_icon_bg;
    public static final int notification_template_icon_low_bg=  R.drawable.notification_template_icon_low_bg;
    public static final int notification_tile_bg=  R.drawable.notification_tile_bg;
    public static final int notify_panel_notification_icon_bg=  R.drawable.notify_panel_notification_icon_bg;
    /**
     * The tooltip dark and light pair ends DrawableIds and is copied the same way.
     */
    public static final int tooltip_frame_dark=  R.drawable.tooltip_frame_dark;
    public static final int tooltip_frame_light=  R.drawable.tooltip_frame_light;
  }


  /**
   * The same mirroring as DrawableIds, with every source taken from R.layout. This nested class is
   * initialized on its own, so using one holder class does not initialize the others.
   */
  public static final class LayoutIds {
    /**
     * The action bar and action menu entries are direct copies. Callers get the same int whether
     * they read it here or from the source field.
     */
    public static final int abc_action_bar_title_item=  R.layout.abc_action_bar_title_item;
    public static final int abc_action_bar_up_container=  R.layout.abc_action_bar_up_container;
    public static final int abc_action_menu_item_layout=  R.layout.abc_action_menu_item_layout;
    public static final int abc_action_menu_layout=  R.layout.abc_action_menu_layout;
    public static final int abc_action_mode_bar=  R.layout.abc_action_mode_bar;
    public static final int abc_action_mode_close_item_material=  R.layout.abc_action_mode_close_item_material;
    public static final int abc_activity_chooser_view=  R.layout.abc_activity_chooser_view;
    public static final int abc_activity_chooser_view_list_item=  R.layout.abc_activity_chooser_view_list_item;
    /**
     * The three alert dialog entries are separate fields, with no value shared between them.
     */
    public static final int abc_alert_dialog_button_bar_material=  R.layout.abc_alert_dialog_button_bar_material;
    public static final int abc_alert_dialog_material=  R.layout.abc_alert_dialog_material;
    public static final int abc_alert_dialog_title_material=  R.layout.abc_alert_dialog_title_material;
    public static final int abc_dialog_title_material=  R.layout.abc_dialog_title_material;
    public static final int abc_expanded_menu_layout=  R.layout.abc_expanded_menu_layout;
    public static final int abc_list_menu_item_checkbox=  R.layout.abc_list_menu_item_checkbox;
    public static final int abc_list_menu_item_icon=  R.layout.abc_list_menu_item_icon;
    public static final int abc_list_menu_item_layout=  R.layout.abc_list_menu_item_layout;
    public static final int abc_list_menu_item_radio=  R.layout.abc_list_menu_item_radio;
    public static final int abc_popup_menu_header_item_layout=  R.layout.abc_popup_menu_header_item_layout;
    public static final int abc_popup_menu_item_layout=  R.layout.abc_popup_menu_item_layout;
    /**
     * Each abc_screen entry is an independent copy. Having similar names does not make their
     * values related.
     */
    public static final int abc_screen_content_include=  R.layout.abc_screen_content_include;
    public static final int abc_screen_simple=  R.layout.abc_screen_simple;
    public static final int abc_screen_simple_overlay_action_mode=  R.layout.abc_screen_simple_overlay_action_mode;
    public static final int abc_screen_toolbar=  R.layout.abc_screen_toolbar;
    public static final int abc_search_dropdown_item_icons_2line=  R.layout.abc_search_dropdown_item_icons_2line;
    public static final int abc_search_view=  R.layout.abc_search_view;
    public static final int abc_select_dialog_material=  R.layout.abc_select_dialog_material;
    public static final int abc_tooltip=  R.layout.abc_tooltip;
    /**
     * The notification_action and media action entries come first. The notification_template
     * entries follow, each a copy of its same-named source field.
     */
    public static final int notification_action=  R.layout.notification_action;
    public static final int notification_action_tombstone=  R.layout.notification_action_tombstone;
    public static final int notification_media_action=  R.layout.notification_media_action;
    public static final int notification_media_cancel_action=  R.layout.notification_media_cancel_action;
    public static final int notification_template_big_media=  R.layout.notification_template_big_media;
    public static final int notification_template_big_media_custom=  R.layout.notification_template_big_media_custom;
    public static final int notification_template_big_media_narrow=  R.layout.notification_template_big_media_narrow;
    public static final int notification_template_big_media_narrow_custom=  R.layout.notification_template_big_media_narrow_custom;
    public static final int notification_template_custom_big=  R.layout.notification_template_custom_big;
    public static final int notification_template_icon_group=  R.layout.notification_template_icon_group;
    public static final int notification_template_lines_media=  R.layout.notification_template_lines_media;
    public static final int notification_template_media=  R.layout.notification_template_media;
    public static final int notification_template_media_custom=  R.layout.notification_template_media_custom;
    public static final int notification_template_part_chronometer=  R.layout.notification_template_part_chronometer;
    public static final int notification_template_part_time=  R.layout.notification_template_part_time;
    /**
     * pager_navigator_layout and its _no_scroll partner are two separate fields. Picking one is up
     * to the caller, since nothing here selects between them.
     */
    public static final int pager_navigator_layout=  R.layout.pager_navigator_layout;
    public static final int pager_navigator_layout_no_scroll=  R.layout.pager_navigator_layout_no_scroll;
    public static final int select_dialog_item_material=  R.layout.select_dialog_item_material;
    public static final int select_dialog_multichoice_material=  R.layout.select_dialog_multichoice_material;
    public static final int select_dialog_singlechoice_material=  R.layout.select_dialog_singlechoice_material;
    public static final int support_simple_spinner_dropdown_item=  R.layout.support_simple_spinner_dropdown_item;
    /**
     * guidance_fragment_layout and guidance_layout come after the alphabetical block. Their
     * position does not matter, because no field refers to another.
     */
    public static final int guidance_fragment_layout=  R.layout.guidance_fragment_layout;
    public static final int guidance_layout=  R.layout.guidance_layout;
  }

  /**
   * The third holder class, copied from R.id. Several names here, such as add, none, start, end,
   * top, bottom, left, right and normal, are ordinary Java identifiers, so writing them as
   * ViewIds.x avoids clashing with locals of the same name.
   */
  public static final class ViewIds {

    /**
     * The trailing digit in action0 is part of the name and does not come from a computed index.
     */
    public static final int action0=  R.id.action0;
    public static final int action_bar=  R.id.action_bar;
    public static final int action_bar_activity_content=  R.id.action_bar_activity_content;
    public static final int action_bar_container=  R.id.action_bar_container;
    public static final int action_bar_root=  R.id.action_bar_root;
    public static final int action_bar_spinner=  R.id.action_bar_spinner;
    public static final int action_bar_subtitle=  R.id.action_bar_subtitle;
    public static final int action_bar_title=  R.id.action_bar_title;
    public static final int action_container=  R.id.action_container;
    public static final int action_context_bar=  R.id.action_context_bar;
    public static final int action_divider=  R.id.action_divider;
    public static final int action_image=  R.id.action_image;
    public static final int action_menu_divider=  R.id.action_menu_divider;
    public static final int action_menu_presenter=  R.id.action_menu_presenter;
    public static final int action_mode_bar=  R.id.action_mode_bar;
    public static final int action_mode_bar_stub=  R.id.action_mode_bar_stub;
    public static final int action_mode_close_button=  R.id.action_mode_close_button;
    public static final int action_text=  R.id.action_text;
    /**
     * actions and action_text are separate entries whose names happen to share a stem.
     */
    public static final int actions=  R.id.actions;
    public static final int activity_chooser_view_content=  R.id.activity_chooser_view_content;
    public static final int add=  R.id.add;
    public static final int alertTitle=  R.id.alertTitle;
    public static final int async=  R.id.async;
    public static final int blocking=  R.id.blocking;
    public static final int bottom=  R.id.bottom;
    /**
     * btn_start has no prefix group. Like indicator_container, magic_indicator and view_pager
     * further down, it is copied the same way as every other field.
     */
    public static final int btn_start=  R.id.btn_start;
    public static final int buttonPanel=  R.id.buttonPanel;
    public static final int cancel_action=  R.id.cancel_action;
    public static final int checkbox=  R.id.checkbox;
    public static final int chronometer=  R.id.chronometer;
    public static final int contentPanel=  R.id.contentPanel;
    public static final int custom=  R.id.custom;
    public static final int customPanel=  R.id.customPanel;
    public static final int decor_content_parent=  R.id.decor_content_parent;
    public static final int default_activity_button=  R.id.default_activity_button;
    public static final int edit_query=  R.id.edit_query;
    public static final int end=  R.id.end;
    public static final int end_padder=  R.id.end_padder;
    public static final int expand_activities_button=  R.id.expand_activities_button;
    public static final int expanded_menu=  R.id.expanded_menu;
    /**
     * forever, async and blocking are int fields like all the others here, and this class gives
     * them no other meaning.
     */
    public static final int forever=  R.id.forever;
    public static final int home=  R.id.home;
    public static final int icon=  R.id.icon;
    public static final int icon_group=  R.id.icon_group;
    public static final int image=  R.id.image;
    public static final int indicator_container=  R.id.indicator_container;
    public static final int info=  R.id.info;
    public static final int italic=  R.id.italic;
    public static final int left=  R.id.left;
    /**
     * line1 and line3 are separate fields with no arithmetic link between them.
     */
    public static final int line1=  R.id.line1;
    public static final int line3=  R.id.line3;
    public static final int listMode=  R.id.listMode;
    public static final int list_item=  R.id.list_item;
    public static final int magic_indicator=  R.id.magic_indicator;
    public static final int media_actions=  R.id.media_actions;
    public static final int message=  R.id.message;
    public static final int multiply=  R.id.multiply;
    public static final int none=  R.id.none;
    public static final int normal=  R.id.normal;
    public static final int notification_background=  R.id.notification_background;
    public static final int notification_main_column=  R.id.notification_main_column;
    public static final int notification_main_column_container=  R.id.notification_main_column_container;
    /**
     * The panel entries, parentPanel here and buttonPanel, contentPanel, customPanel and topPanel
     * elsewhere in the list, are each copied on their own.
     */
    public static final int parentPanel=  R.id.parentPanel;
    public static final int progress_circular=  R.id.progress_circular;
    public static final int progress_horizontal=  R.id.progress_horizontal;
    public static final int radio=  R.id.radio;
    public static final int right=  R.id.right;
    public static final int right_icon=  R.id.right_icon;
    public static final int right_side=  R.id.right_side;
    public static final int screen=  R.id.screen;
    /**
     * scrollView and scroll_view are two distinct fields copied from two distinct sources. They
     * differ only in spelling, so make sure a caller names the one it means.
     */
    public static final int scrollIndicatorDown=  R.id.scrollIndicatorDown;
    public static final int scrollIndicatorUp=  R.id.scrollIndicatorUp;
    public static final int scrollView=  R.id.scrollView;
    public static final int scroll_view=  R.id.scroll_view;
    /**
     * The search entries are all independent copies. Renaming one of them affects only that single
     * line.
     */
    public static final int search_badge=  R.id.search_badge;
    public static final int search_bar=  R.id.search_bar;
    public static final int search_button=  R.id.search_button;
    public static final int search_close_btn=  R.id.search_close_btn;
    public static final int search_edit_frame=  R.id.search_edit_frame;
    public static final int search_go_btn=  R.id.search_go_btn;
    public static final int search_mag_icon=  R.id.search_mag_icon;
    public static final int search_plate=  R.id.search_plate;
    public static final int search_src_text=  R.id.search_src_text;
    public static final int search_voice_btn=  R.id.search_voice_btn;
    public static final int select_dialog_listview=  R.id.select_dialog_listview;
    public static final int shortcut=  R.id.shortcut;
    public static final int spacer=  R.id.spacer;
    public static final int split_action_bar=  R.id.split_action_bar;
    /**
     * src_atop, src_in, src_over and multiply are copies like the rest. The names carry no
     * behaviour here.
     */
    public static final int src_atop=  R.id.src_atop;
    public static final int src_in=  R.id.src_in;
    public static final int src_over=  R.id.src_over;
    public static final int start=  R.id.start;
    public static final int status_bar_latest_event_content=  R.id.status_bar_latest_event_content;
    public static final int submenuarrow=  R.id.submenuarrow;
    public static final int submit_area=  R.id.submit_area;
    public static final int tabMode=  R.id.tabMode;
    public static final int tag_transition_group=  R.id.tag_transition_group;
    /**
     * text and text2 are separate fields, and text2 is not computed from text.
     */
    public static final int text=  R.id.text;
    public static final int text2=  R.id.text2;
    public static final int textSpacerNoButtons=  R.id.textSpacerNoButtons;
    public static final int textSpacerNoTitle=  R.id.textSpacerNoTitle;
    public static final int time=  R.id.time;
    public static final int title=  R.id.title;
    public static final int titleDividerNoCustom=  R.id.titleDividerNoCustom;
    public static final int title_container=  R.id.title_container;
    public static final int title_template=  R.id.title_template;
    public static final int top=  R.id.top;
    public static final int topPanel=  R.id.topPanel;
    public static final int uniform=  R.id.uniform;
    public static final int up=  R.id.up;
    /**
     * view_pager and wrap_content end ViewIds. The list is kept in name order only by convention;
     * a new field works at any position.
     */
    public static final int view_pager=  R.id.view_pager;
    public static final int wrap_content=  R.id.wrap_content;
  }
}
