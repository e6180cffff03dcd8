package com.example.compose.jetsurvey;

public final class R {
  private R() {}

  public static final class drawable {
    public static int bug_of_chaos = 2131230857;

    public static int frag = 2131230898;

    public static int ic_android_black_24dp = 2131230903;

    public static int ic_launcher_background = 2131230914;

    public static int ic_launcher_foreground = 2131230915;

    public static int ic_logo_dark = 2131230916;

    public static int ic_logo_light = 2131230917;

    public static int ic_quick_note = 2131230925;

    public static int ic_selfie_dark = 2131230927;

    public static int ic_selfie_light = 2131230928;

    public static int lenz = 2131230933;

    public static int madefornotion_en = 2131230947;

    public static int sharp_lightbulb_circle_24 = 2131231020;

    public static int spark = 2131231022;

    public static int widget_background = 2131231034;

    private drawable() {}
  }

  public static final class font {
    public static int montserrat_medium = 2131296256;

    public static int montserrat_regular = 2131296257;

    public static int montserrat_semibold = 2131296258;

    private font() {}
  }

  public static final class id {
    public static int sign_in_fragment = 2131362192;

    public static int sign_up_fragment = 2131362193;

    public static int survey_fragment = 2131362224;

    public static int welcome_fragment = 2131362290;

    public static int widget_container = 2131362292;

    public static int widget_icon = 2131362293;

    private id() {}
  }

  public static final class layout {
    public static int widget_lock_screen = 2131558510;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131689472;

    private mipmap() {}
  }

  public static final class string {
    public static int about_licenses_subtitle = 2131886108;

    public static int about_licenses_title = 2131886109;

    public static int about_section_title = 2131886110;

    public static int accessibility_arrow_forward = 2131886111;

    public static int accessibility_chevron_right = 2131886112;

    public static int accessibility_collapse = 2131886113;

    public static int accessibility_expand = 2131886114;

    public static int accessibility_history = 2131886115;

    public static int accessibility_keyboard_arrow_down = 2131886116;

    public static int accessibility_lightbulb = 2131886117;

    public static int accessibility_notion_banner = 2131886118;

    public static int accessibility_settings = 2131886119;

    public static int accessibility_sticky_note = 2131886120;

    public static int app_language = 2131886124;

    public static int app_name = 2131886125;

    public static int app_tagline = 2131886126;

    public static int beta_tester_offer_button = 2131886129;

    public static int beta_tester_offer_message = 2131886130;

    public static int beta_tester_offer_title = 2131886131;

    public static int device_control_subtitle = 2131886176;

    public static int general_back_button = 2131886186;

    public static int general_cancel_button = 2131886187;

    public static int general_dismiss = 2131886188;

    public static int general_done_button = 2131886189;

    public static int general_edit = 2131886190;

    public static int general_error = 2131886191;

    public static int general_error_title = 2131886192;

    public static int general_refresh_button = 2131886193;

    public static int general_save_button = 2131886194;

    public static int license_fallback = 2131886200;

    public static int licenses_title = 2131886201;

    public static int note_settings_section_title = 2131886365;

    public static int note_view_add_new_tag = 2131886366;

    public static int note_view_char_count = 2131886367;

    public static int note_view_create_tag_dialog_cancel = 2131886368;

    public static int note_view_create_tag_dialog_create = 2131886369;

    public static int note_view_create_tag_dialog_placeholder = 2131886370;

    public static int note_view_create_tag_dialog_title = 2131886371;

    public static int note_view_edit_databases = 2131886372;

    public static int note_view_length_limit = 2131886373;

    public static int note_view_no_databases = 2131886374;

    public static int note_view_note_placeholder = 2131886375;

    public static int note_view_open_settings = 2131886376;

    public static int note_view_save_button = 2131886377;

    public static int note_view_saved_popup = 2131886378;

    public static int note_view_tags_config_hint = 2131886379;

    public static int note_view_tags_config_hint_configure_button = 2131886380;

    public static int note_view_typical_tags_column_name = 2131886381;

    public static int note_view_warning_popup_failed = 2131886382;

    public static int note_view_warning_popup_offline = 2131886383;

    public static int onboarding_connect_error = 2131886384;

    public static int onboarding_connect_error_code_expired = 2131886385;

    public static int onboarding_connect_error_code_revoked = 2131886386;

    public static int onboarding_connect_error_forbidden = 2131886387;

    public static int onboarding_connect_error_unauthorized = 2131886388;

    public static int onboarding_connect_existing_database_button = 2131886389;

    public static int onboarding_connect_nodatabasesbutpages = 2131886390;

    public static int onboarding_connect_nodatabasesnopages = 2131886391;

    public static int onboarding_connect_retry = 2131886392;

    public static int onboarding_connect_section1_body = 2131886393;

    public static int onboarding_connect_section1_title = 2131886394;

    public static int onboarding_connect_section2_body = 2131886395;

    public static int onboarding_connect_section2_title = 2131886396;

    public static int onboarding_connect_section3_steps = 2131886397;

    public static int onboarding_connect_section3_steps_intro = 2131886398;

    public static int onboarding_connect_section3_title = 2131886399;

    public static int onboarding_connect_section3_url = 2131886400;

    public static int onboarding_connect_section3_video_intro = 2131886401;

    public static int onboarding_connect_section4_body = 2131886402;

    public static int onboarding_connect_section4_title = 2131886403;

    public static int onboarding_connect_section5_body = 2131886404;

    public static int onboarding_connect_section5_contact_support = 2131886405;

    public static int onboarding_connect_section5_email_body = 2131886406;

    public static int onboarding_connect_section5_email_subject = 2131886407;

    public static int onboarding_connect_section5_title = 2131886408;

    public static int onboarding_connect_title = 2131886409;

    public static int onboarding_connecting = 2131886410;

    public static int onboarding_database_selection_database_property = 2131886411;

    public static int onboarding_proceed_button = 2131886412;

    public static int onboarding_success_message = 2131886413;

    public static int onboarding_welcome_description = 2131886414;

    public static int onboarding_welcome_notion_banner = 2131886415;

    public static int onboarding_welcome_screen_proceed_button = 2131886416;

    public static int onboarding_welcome_screen_title = 2131886417;

    public static int paywall_cancel = 2131886424;

    public static int paywall_learn_more_pro = 2131886425;

    public static int paywall_multiple_databases_desc = 2131886426;

    public static int paywall_multiple_databases_title = 2131886427;

    public static int paywall_upgrade_to_create_tags = 2131886428;

    public static int preview_filled_button = 2131886429;

    public static int preview_not_filled_button = 2131886430;

    public static int quick_note_tile_label = 2131886434;

    public static int saved_notes_copy_link_error = 2131886439;

    public static int saved_notes_copy_link_success = 2131886440;

    public static int saved_notes_copy_note = 2131886441;

    public static int saved_notes_copy_note_error = 2131886442;

    public static int saved_notes_copy_note_success = 2131886443;

    public static int saved_notes_copy_notion_link = 2131886444;

    public static int saved_notes_date_today = 2131886445;

    public static int saved_notes_date_yesterday = 2131886446;

    public static int saved_notes_empty_placeholder = 2131886447;

    public static int saved_notes_more_actions = 2131886448;

    public static int saved_notes_open_in_notion = 2131886449;

    public static int saved_notes_open_notion_error = 2131886450;

    public static int saved_notes_pending_upload = 2131886451;

    public static int saved_notes_sync_button = 2131886452;

    public static int saved_notes_title = 2131886453;

    public static int settings_database_config_tags_property = 2131886460;

    public static int settings_database_config_tags_property_none = 2131886461;

    public static int settings_database_list_active_database = 2131886462;

    public static int settings_database_list_change_databases = 2131886463;

    public static int settings_database_list_change_databases_explanation = 2131886464;

    public static int settings_database_list_title = 2131886465;

    public static int settings_databases = 2131886466;

    public static int settings_databases_hint = 2131886467;

    public static int settings_rate_in_store = 2131886468;

    public static int settings_reach_out_twitter_button = 2131886469;

    public static int settings_separate_title_body = 2131886470;

    public static int settings_separate_title_body_hint = 2131886471;

    public static int settings_support_section = 2131886472;

    public static int settings_title = 2131886473;

    public static int settings_workspace = 2131886474;

    public static int subscription_status_active = 2131886482;

    public static int subscription_status_free = 2131886483;

    public static int subscription_status_pro = 2131886484;

    public static int subscription_status_title = 2131886485;

    public static int subscription_status_trial = 2131886486;

    public static int tag_already_exists = 2131886489;

    public static int widget_description = 2131886496;

    private string() {}
  }

  public static final class style {
    public static int Theme_InstantNotion = 2131952173;

    private style() {}
  }

  public static final class xml {
    public static int filepaths = 2132082689;

    public static int widget_lock_screen_info = 2132082691;

    private xml() {}
  }
}
