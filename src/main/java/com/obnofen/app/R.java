package com.obnofen.app;

public final class R {

    public static final class id {

        public static int channel_name = 2131361898;

        public static int favorite_row_1 = 2131361978;

        public static int favorite_row_2 = 2131361979;

        public static int favorite_row_3 = 2131361980;

        public static int favorite_row_4 = 2131361981;

        public static int next_label = 2131362088;

        public static int next_program = 2131362089;

        public static int now_label = 2131362095;

        public static int now_program = 2131362096;

        public static int widget_header = 2131362192;

        public static int widget_root = 2131362193;

        private id() {
        }
    }

    public static final class string {

        public static int studio_edit_channel = 2131760896;

        public static int studio_rename_channel = 2131760897;

        public static int studio_find = 2131760898;

        public static int studio_replace = 2131760899;

        public static int studio_group_name = 2131760900;

        public static int merged_browse_on = 2131760901;

        public static int failover_export_success = 2131760902;

        public static int action_back = 2131756433;

        public static int action_switch = 2131756434;

        public static int add_m3u_channel = 2131755035;

        public static int add_playlist = 2131755036;

        public static int add_to_group = 2131755037;

        public static int added_to_group = 2131755038;

        public static int announcement_dialog_ok = 2131755040;

        public static int app_name = 2131755041;

        public static int audio_quick_switch_desc = 2131755042;

        public static int audio_quick_switch_label = 2131755043;

        public static int audio_track_remembered = 2131755044;

        public static int automotive_browse_favorites = 2131755045;

        public static int automotive_browse_groups = 2131755046;

        public static int automotive_browse_ungrouped = 2131755047;

        public static int behind_live_edge = 2131755048;

        public static int binge_next_season_number = 2131755049;

        public static int binge_next_season_prompt = 2131755050;

        public static int bookmark_position = 2131755051;

        public static int bookmark_remove = 2131755052;

        public static int bookmark_saved = 2131755053;

        public static int bookmark_type_catchup = 2131755054;

        public static int bookmark_type_vod = 2131755055;

        public static int bookmarks = 2131755056;

        public static int bulk_channel_lock_max_exceeded = 2131755057;

        public static int bulk_lock_all_groups = 2131755058;

        public static int bulk_lock_channels = 2131755059;

        public static int bulk_unlock_all_groups = 2131755060;

        public static int bulk_unlock_channels = 2131755061;

        public static int cancel = 2131755069;

        public static int cast = 2131755070;

        public static int cast_connected = 2131755075;

        public static int cast_disconnected = 2131755078;

        public static int catchup_archive = 2131755118;

        public static int catchup_download = 2131755119;

        public static int catchup_download_saved = 2131755120;

        public static int catchup_downloading = 2131755121;

        public static int catchup_loop_ab = 2131755122;

        public static int catchup_loop_clear = 2131755123;

        public static int catchup_loop_point_a = 2131755124;

        public static int catchup_loop_point_b = 2131755125;

        public static int catchup_next_day = 2131755126;

        public static int catchup_no_programs = 2131755127;

        public static int catchup_previous_day = 2131755128;

        public static int catchup_select_program = 2131755129;

        public static int catchup_timeline_desc = 2131755130;

        public static int catchup_timeline_position = 2131755131;

        public static int catchup_timeline_thumbnails = 2131755132;

        public static int catchup_timeline_time_range = 2131755133;

        public static int catchup_unavailable = 2131755134;

        public static int channel_info_osd_button = 2131755135;

        public static int channel_info_osd_desc = 2131755136;

        public static int channel_info_osd_number = 2131755137;

        public static int channel_info_osd_quality = 2131755138;

        public static int channel_info_osd_title = 2131755139;

        public static int channel_lock_selection_mode = 2131755140;

        public static int channel_locked = 2131755141;

        public static int channel_logo_desc = 2131755142;

        public static int channel_not_found = 2131755143;

        public static int channel_number_hint = 2131755144;

        public static int channel_number_keypad = 2131755145;

        public static int channel_number_label = 2131755146;

        public static int channel_options = 2131755147;

        public static int channel_tune = 2131755148;

        public static int channels = 2131755149;

        public static int chapter_przerwa = 2131755150;

        public static int chapter_reklama = 2131755151;

        public static int clear_channel_number = 2131755152;

        public static int clear_merge = 2131755153;

        public static int clear_search = 2131755154;

        public static int close_dialog = 2131756435;

        public static int command_app_panel = 2131755157;

        public static int command_app_profiles = 2131755158;

        public static int command_epg_auto_map = 2131755159;

        public static int command_epg_compare = 2131755160;

        public static int command_epg_map = 2131755161;

        public static int command_epg_unmapped_report = 2131755162;

        public static int command_group_app = 2131755163;

        public static int command_group_epg = 2131755164;

        public static int command_group_health = 2131755165;

        public static int command_group_navigation = 2131755166;

        public static int command_group_playback = 2131755167;

        public static int command_group_playlist = 2131755168;

        public static int command_group_vod = 2131755169;

        public static int command_health_auto_failover = 2131755170;

        public static int command_nav_live = 2131755171;

        public static int command_nav_search = 2131755172;

        public static int command_nav_vod = 2131755173;

        public static int command_palette_hint = 2131755174;

        public static int command_palette_title = 2131755175;

        public static int command_play_channel_down = 2131755176;

        public static int command_play_channel_up = 2131755177;

        public static int command_play_favorites_filter = 2131755178;

        public static int command_playlist_diff = 2131755179;

        public static int command_tmdb_enrich = 2131755180;

        public static int common_cancel = 2131756436;

        public static int common_delete = 2131756437;

        public static int compare_playlists = 2131755199;

        public static int continue_watching = 2131755200;

        public static int create_group = 2131755201;

        public static int delete_playlist = 2131755205;

        public static int delete_recording = 2131755206;

        public static int download_failed = 2131755207;

        public static int download_http_error = 2131755208;

        public static int drag_to_reorder = 2131755209;

        public static int dvr_cancel = 2131755211;

        public static int dvr_conflict_overlapping = 2131755212;

        public static int dvr_conflict_proceed = 2131755213;

        public static int dvr_conflict_timeline_title = 2131755214;

        public static int dvr_conflict_title = 2131755215;

        public static int dvr_conflict_warning_desc = 2131755216;

        public static int dvr_empty_scheduled = 2131756438;

        public static int dvr_library_empty = 2131755217;

        public static int dvr_library_header = 2131756439;

        public static int dvr_notification_channel = 2131755218;

        public static int dvr_play = 2131756440;

        public static int dvr_program_scheduled = 2131755219;

        public static int dvr_recording_actions = 2131756441;

        public static int dvr_recording_title = 2131755220;

        public static int dvr_repeat_daily = 2131755221;

        public static int dvr_repeat_none = 2131755222;

        public static int dvr_repeat_weekdays = 2131755223;

        public static int dvr_repeat_weekly = 2131755224;

        public static int dvr_schedule = 2131755225;

        public static int dvr_schedule_program = 2131755226;

        public static int dvr_schedule_series = 2131755227;

        public static int dvr_scheduled_header = 2131756442;

        public static int dvr_scheduled_subtitle = 2131756443;

        public static int dvr_series_batch_conflict_summary = 2131755228;

        public static int dvr_series_batch_skipped_item = 2131755229;

        public static int dvr_series_link_auto = 2131755230;

        public static int dvr_series_scheduled = 2131755231;

        public static int dvr_upcoming = 2131755232;

        public static int edit_playlist = 2131755233;

        public static int enter_pin = 2131755234;

        public static int epg_close = 2131756444;

        public static int epg_compare = 2131755235;

        public static int epg_compare_channel_a = 2131755236;

        public static int epg_compare_channel_b = 2131755237;

        public static int epg_conflict = 2131755238;

        public static int epg_conflict_calendar = 2131755239;

        public static int epg_conflict_calendar_title = 2131756445;

        public static int epg_conflict_overlapping = 2131755240;

        public static int epg_conflicts_count = 2131755241;

        public static int epg_conflicts_title = 2131755242;

        public static int epg_current_tvg_id = 2131755243;

        public static int epg_day_fri = 2131755244;

        public static int epg_day_mon = 2131755245;

        public static int epg_day_sat = 2131755246;

        public static int epg_day_sun = 2131755247;

        public static int epg_day_thu = 2131755248;

        public static int epg_day_tue = 2131755249;

        public static int epg_day_wed = 2131755250;

        public static int epg_export_channel_ical = 2131755251;

        public static int epg_export_channel_ical_filename = 2131755252;

        public static int epg_export_failed = 2131755253;

        public static int epg_export_ical = 2131755254;

        public static int epg_export_share_title = 2131755255;

        public static int epg_export_success = 2131755256;

        public static int epg_favorite_program = 2131755257;

        public static int epg_favorite_program_remove = 2131755258;

        public static int epg_from_cache = 2131755259;

        public static int epg_future = 2131755260;

        public static int epg_genre_all = 2131755261;

        public static int epg_genre_filter = 2131755262;

        public static int epg_guide = 2131755263;

        public static int epg_http_error = 2131755264;

        public static int epg_keyword_alert_channel = 2131755265;

        public static int epg_keyword_alert_channel_desc = 2131755266;

        public static int epg_keyword_alert_notification_body = 2131755267;

        public static int epg_map_applied = 2131755268;

        public static int epg_map_apply = 2131755269;

        public static int epg_map_auto = 2131755270;

        public static int epg_map_auto_applied = 2131755271;

        public static int epg_map_auto_confirm = 2131755272;

        public static int epg_map_channel = 2131755273;

        public static int epg_map_clear = 2131755274;

        public static int epg_map_clear_all = 2131755275;

        public static int epg_map_clear_all_confirm = 2131755276;

        public static int epg_map_clear_all_success = 2131755277;

        public static int epg_map_cleared = 2131755278;

        public static int epg_map_export = 2131755279;

        public static int epg_map_export_success = 2131755280;

        public static int epg_map_import = 2131755281;

        public static int epg_map_import_empty = 2131755282;

        public static int epg_map_import_failed = 2131755283;

        public static int epg_map_import_success = 2131755284;

        public static int epg_map_picker_title = 2131755285;

        public static int epg_map_search_placeholder = 2131755286;

        public static int epg_map_suggestions = 2131755287;

        public static int epg_map_use_channel_b_for_a = 2131755288;

        public static int epg_mini_bar_desc = 2131755289;

        public static int epg_mini_bar_double_tap_favorite = 2131755290;

        public static int epg_mini_bar_next = 2131755291;

        public static int epg_mini_bar_now = 2131755292;

        public static int epg_mini_bar_remind_program = 2131755293;

        public static int epg_mini_bar_swipe_next = 2131755294;

        public static int epg_mini_bar_swipe_prev = 2131755295;

        public static int epg_mini_bar_zap_no_favorites = 2131755296;

        public static int epg_mini_bar_zap_no_recent = 2131755297;

        public static int epg_no_channels = 2131755298;

        public static int epg_no_programs = 2131755299;

        public static int epg_no_results = 2131755300;

        public static int epg_now = 2131755301;

        public static int epg_now_next_widget_description = 2131755302;

        public static int epg_past = 2131755303;

        public static int epg_preview_remind = 2131755304;

        public static int epg_preview_time = 2131755305;

        public static int epg_preview_watch = 2131755306;

        public static int epg_program_note_delete = 2131755307;

        public static int epg_program_note_hint = 2131755308;

        public static int epg_program_note_title = 2131755309;

        public static int epg_reminder_active = 2131755310;

        public static int epg_reminder_batch_added = 2131755311;

        public static int epg_reminder_cancel = 2131755312;

        public static int epg_reminder_channel = 2131755313;

        public static int epg_reminder_channel_desc = 2131755314;

        public static int epg_reminder_notification_body = 2131755315;

        public static int epg_reminder_set = 2131755316;

        public static int epg_reminder_unknown_channel = 2131755317;

        public static int epg_reminder_whole_day = 2131755318;

        public static int epg_search_hint = 2131755319;

        public static int epg_search_results = 2131755320;

        public static int epg_shift_back = 2131755321;

        public static int epg_shift_forward = 2131755322;

        public static int epg_unmapped_all = 2131755323;

        public static int epg_unmapped_filter = 2131755324;

        public static int epg_unmapped_report = 2131755325;

        public static int epg_unmapped_report_apply_all = 2131755326;

        public static int epg_unmapped_report_map = 2131755327;

        public static int epg_unmapped_report_no_suggestion = 2131755328;

        public static int epg_unmapped_report_picker = 2131755329;

        public static int epg_unmapped_report_suggestion = 2131755330;

        public static int epg_unmapped_report_title = 2131755331;

        public static int epg_view_grid = 2131755332;

        public static int epg_view_timeline = 2131755333;

        public static int epg_view_weekly = 2131755334;

        public static int epg_week_overview = 2131755335;

        public static int epg_widget_next_label = 2131755336;

        public static int epg_widget_no_channel = 2131755337;

        public static int epg_widget_now_label = 2131755338;

        public static int epg_widget_program_line = 2131755339;

        public static int error_generic = 2131755340;

        public static int exit = 2131755358;

        public static int export_input_failed = 2131755411;

        public static int export_output_failed = 2131755412;

        public static int failover_export_failed = 2131755413;

        public static int failover_import_failed = 2131755414;

        public static int failover_no_duplicates_found = 2131755415;

        public static int favorite = 2131755416;

        public static int favorites = 2131755417;

        public static int favorites_only_filter = 2131755418;

        public static int favorites_quick_bar_desc = 2131755419;

        public static int favorites_show_all_channels = 2131755420;

        public static int favorites_widget_description = 2131755421;

        public static int favorites_widget_empty_slot = 2131755422;

        public static int frame_capture = 2131755423;

        public static int frame_capture_saved = 2131755424;

        public static int frame_capture_share = 2131755425;

        public static int frame_gallery_compare = 2131755426;

        public static int frame_gallery_compare_cancel = 2131755427;

        public static int frame_gallery_compare_diff = 2131755428;

        public static int frame_gallery_compare_hide_diff = 2131755429;

        public static int frame_gallery_compare_pick = 2131755430;

        public static int frame_gallery_compare_show_diff = 2131755431;

        public static int frame_gallery_share = 2131755432;

        public static int frame_step_back = 2131755433;

        public static int frame_step_forward = 2131755434;

        public static int group_filter_all = 2131755435;

        public static int group_filter_all_groups = 2131755436;

        public static int group_filter_label = 2131755437;

        public static int group_locked = 2131755438;

        public static int group_name = 2131755439;

        public static int group_options = 2131755440;

        public static int health_probe_drm_blocked = 2131755441;

        public static int health_probe_failed = 2131755442;

        public static int health_probe_http_error = 2131755443;

        public static int health_status_alive = 2131755444;

        public static int health_status_dead = 2131755445;

        public static int health_status_unknown = 2131755446;

        public static int hide_channel = 2131755447;

        public static int hide_group = 2131755448;

        public static int imdb_rating = 2131755450;

        public static int latency_compare_channel_a = 2131755453;

        public static int latency_compare_channel_b = 2131755454;

        public static int latency_compare_drm_blocked = 2131755455;

        public static int latency_compare_failed = 2131755456;

        public static int latency_compare_http_error = 2131755457;

        public static int latency_compare_measuring = 2131755458;

        public static int latency_compare_ms = 2131755459;

        public static int latency_compare_result = 2131755460;

        public static int latency_compare_select_channel = 2131755461;

        public static int latency_compare_tie = 2131755462;

        public static int latency_compare_title = 2131755463;

        public static int latency_compare_winner_a = 2131755464;

        public static int latency_compare_winner_b = 2131755465;

        public static int latency_compare_with = 2131755466;

        public static int live_buffer_label = 2131755467;

        public static int live_pause = 2131755468;

        public static int loading = 2131755469;

        public static int lock_channel = 2131755470;

        public static int m3u_channel_group = 2131755528;

        public static int m3u_channel_logo_url = 2131755529;

        public static int m3u_channel_name = 2131755530;

        public static int m3u_channel_stream_url = 2131755531;

        public static int m3u_export_empty = 2131755532;

        public static int m3u_export_failed = 2131755533;

        public static int m3u_export_offline = 2131755534;

        public static int m3u_export_success = 2131755535;

        public static int m3u_invalid_header = 2131755536;

        public static int merge_playlists = 2131755544;

        public static int merged_mode = 2131755545;

        public static int move_channel_down = 2131755546;

        public static int move_channel_up = 2131755547;

        public static int move_group_down = 2131755548;

        public static int move_group_up = 2131755549;

        public static int multiview = 2131755584;

        public static int multiview_active_pane = 2131755585;

        public static int multiview_add_pane = 2131755586;

        public static int multiview_add_to = 2131755587;

        public static int multiview_audio = 2131755588;

        public static int multiview_change_pane = 2131755589;

        public static int multiview_clear_default_preset = 2131755590;

        public static int multiview_clear_pane = 2131755591;

        public static int multiview_cycle_audio = 2131755592;

        public static int multiview_default_preset_label = 2131755593;

        public static int multiview_delete_preset = 2131755594;

        public static int multiview_duplicate_preset = 2131755595;

        public static int multiview_exit = 2131755596;

        public static int multiview_focus_secondary = 2131755597;

        public static int multiview_layout_focus = 2131755598;

        public static int multiview_layout_focus_short = 2131755599;

        public static int multiview_layout_grid = 2131755600;

        public static int multiview_layout_grid_2x3 = 2131755601;

        public static int multiview_layout_grid_2x3_short = 2131755602;

        public static int multiview_layout_grid_3x3 = 2131755603;

        public static int multiview_layout_grid_3x3_short = 2131755604;

        public static int multiview_layout_grid_short = 2131755605;

        public static int multiview_layout_label = 2131755606;

        public static int multiview_preset_copy_name = 2131755607;

        public static int multiview_preset_copy_name_suffix = 2131755608;

        public static int multiview_preset_name_label = 2131755609;

        public static int multiview_promote_pane = 2131755610;

        public static int multiview_rename_preset = 2131755611;

        public static int multiview_restore_layout = 2131755612;

        public static int multiview_save_layout = 2131755613;

        public static int multiview_select_secondary = 2131755614;

        public static int multiview_set_default_preset = 2131755615;

        public static int multiview_swap = 2131755616;

        public static int my_group = 2131755617;

        public static int new_group = 2131755619;

        public static int next_episode_countdown = 2131755620;

        public static int no = 2131755621;

        public static int no_playlist_selected = 2131755622;

        public static int no_playlists = 2131755623;

        public static int no_search_results = 2131755624;

        public static int no_stream_url = 2131755625;

        public static int onboarding_back = 2131755627;

        public static int onboarding_finish = 2131755628;

        public static int onboarding_next = 2131755629;

        public static int onboarding_panel_body = 2131755630;

        public static int onboarding_panel_title = 2131755631;

        public static int onboarding_playlist_body = 2131755632;

        public static int onboarding_playlist_m3u = 2131755633;

        public static int onboarding_playlist_stalker = 2131755634;

        public static int onboarding_playlist_title = 2131755635;

        public static int onboarding_playlist_xtream = 2131755636;

        public static int onboarding_skip = 2131755637;

        public static int onboarding_step_indicator = 2131755638;

        public static int onboarding_title = 2131755639;

        public static int onboarding_welcome_body = 2131755640;

        public static int onboarding_welcome_title = 2131755641;

        public static int open_merged_view = 2131755642;

        public static int open_playlist_organizer = 2131755643;

        public static int organizer_add_to_group = 2131755644;

        public static int organizer_apply_find_replace = 2131755645;

        public static int organizer_check_links = 2131755646;

        public static int organizer_create_group = 2131755647;

        public static int organizer_custom_groups_title = 2131755648;

        public static int organizer_delete_group = 2131755649;

        public static int organizer_done = 2131755650;

        public static int organizer_drag_hint = 2131755651;

        public static int organizer_export_m3u = 2131755652;

        public static int organizer_find_label = 2131755653;

        public static int organizer_find_replace_title = 2131755654;

        public static int organizer_group_name_label = 2131755655;

        public static int organizer_groups_title = 2131755656;

        public static int organizer_hide = 2131755657;

        public static int organizer_hide_group = 2131755658;

        public static int organizer_move_group_down = 2131755659;

        public static int organizer_move_group_up = 2131755660;

        public static int organizer_remove_from_group = 2131755661;

        public static int organizer_replace_group = 2131755662;

        public static int organizer_replace_label = 2131755663;

        public static int organizer_replace_name = 2131755664;

        public static int organizer_replace_url = 2131755665;

        public static int organizer_show_hidden = 2131755666;

        public static int organizer_title = 2131755667;

        public static int pairing_code = 2131755668;

        public static int pairing_expired = 2131755669;

        public static int pairing_failed = 2131755670;

        public static int pairing_scan_button = 2131755671;

        public static int pairing_scan_hint = 2131755672;

        public static int pairing_scan_manual = 2131755673;

        public static int pairing_scan_permission = 2131755674;

        public static int pairing_tv_code = 2131755675;

        public static int pairing_tv_hint = 2131755676;

        public static int pairing_tv_tab = 2131755677;

        public static int pairing_waiting = 2131755678;

        public static int panel_alternate_accept = 2131755679;

        public static int panel_alternate_dismiss = 2131755680;

        public static int panel_alternate_offer = 2131755681;

        public static int panel_http_error = 2131755682;

        public static int panel_sync_both = 2131755683;

        public static int panel_sync_download = 2131755684;

        public static int panel_sync_mode_hint = 2131755685;

        public static int panel_sync_upload = 2131755686;

        public static int panel_token = 2131755687;

        public static int panel_url = 2131755688;

        public static int panel_url_empty = 2131755689;

        public static int panel_url_invalid = 2131755690;

        public static int parental_pin_prompt = 2131755691;

        public static int parental_pin_title = 2131755692;

        public static int parental_pin_unlock = 2131755693;

        public static int parental_pin_wrong = 2131755694;

        public static int password = 2131755695;

        public static int picture_in_picture = 2131755696;

        public static int pip_action_change_channel = 2131755697;

        public static int pip_action_pause = 2131755698;

        public static int pip_action_play = 2131755699;

        public static int pip_change_channel = 2131755700;

        public static int pip_channels_title = 2131755701;

        public static int pip_home_hint = 2131755702;

        public static int play_recording = 2131755703;

        public static int playback_no_candidates = 2131755704;

        public static int playback_notification_channel = 2131755705;

        public static int playback_notification_channel_desc = 2131755706;

        public static int playback_probe_tune_progress = 2131755707;

        public static int playback_speed_0_5 = 2131755708;

        public static int playback_speed_0_75 = 2131755709;

        public static int playback_speed_1 = 2131755710;

        public static int playback_speed_1_25 = 2131755711;

        public static int playback_speed_1_5 = 2131755712;

        public static int playback_speed_2 = 2131755713;

        public static int playback_speed_label = 2131755714;

        public static int player_add_bookmark = 2131755715;

        public static int player_bookmark = 2131755716;

        public static int player_gesture_brightness = 2131755717;

        public static int player_gesture_brightness_desc = 2131755718;

        public static int player_gesture_brightness_left_desc = 2131755719;

        public static int player_gesture_brightness_right_desc = 2131755720;

        public static int player_gesture_volume = 2131755721;

        public static int player_gesture_volume_desc = 2131755722;

        public static int player_gesture_volume_left_desc = 2131755723;

        public static int player_gesture_volume_right_desc = 2131755724;

        public static int player_hdr_badge = 2131755725;

        public static int player_hdr_badge_desc = 2131755726;

        public static int player_low_latency_badge = 2131755727;

        public static int player_low_latency_badge_desc = 2131755728;

        public static int player_next = 2131755729;

        public static int player_now = 2131755730;

        public static int player_open_external = 2131755731;

        public static int player_reconnecting = 2131755732;

        public static int player_sdr_badge = 2131755733;

        public static int player_sdr_badge_desc = 2131755734;

        public static int player_stats_audio = 2131755735;

        public static int player_stats_buffer = 2131755736;

        public static int player_stats_video = 2131755737;

        public static int player_stats_video_codec_bitrate = 2131755738;

        public static int player_zoom_label = 2131755739;

        public static int player_zoom_percent = 2131755740;

        public static int player_zoom_reset = 2131755741;

        public static int playlist_diff_add_missing_to_a = 2131755742;

        public static int playlist_diff_add_new_channels = 2131755743;

        public static int playlist_diff_added = 2131755744;

        public static int playlist_diff_auto_sync = 2131755745;

        public static int playlist_diff_auto_sync_every = 2131755746;

        public static int playlist_diff_auto_sync_off = 2131755747;

        public static int playlist_diff_channels_added = 2131755748;

        public static int playlist_diff_removed = 2131755749;

        public static int playlist_diff_sync_a = 2131756446;

        public static int playlist_diff_sync_b = 2131756447;

        public static int playlist_diff_sync_both = 2131755750;

        public static int playlist_diff_sync_history = 2131755751;

        public static int playlist_diff_sync_history_empty = 2131755752;

        public static int playlist_diff_sync_log_counts = 2131755753;

        public static int playlist_diff_sync_pair_saved = 2131755754;

        public static int playlist_diff_synced_both = 2131755755;

        public static int playlist_diff_title = 2131756448;

        public static int playlist_diff_unchanged = 2131755756;

        public static int playlist_editor_mac_label = 2131755757;

        public static int playlist_editor_name_label = 2131755758;

        public static int playlist_editor_portal_url = 2131755759;

        public static int playlist_editor_title = 2131755760;

        public static int playlist_editor_type_label = 2131755761;

        public static int playlist_epg_indicator = 2131755762;

        public static int playlist_epg_url_hint = 2131755763;

        public static int playlist_epg_url_label = 2131755764;

        public static int playlist_expired = 2131755765;

        public static int playlist_http_error = 2131755766;

        public static int playlist_local_file_unavailable = 2131755767;

        public static int playlist_options = 2131755768;

        public static int playlist_pick_m3u_file = 2131755769;

        public static int playlist_studio_add_channel = 2131755770;

        public static int playlist_studio_custom_channels = 2131755771;

        public static int playlist_studio_empty = 2131755772;

        public static int playlist_studio_export_m3u = 2131755773;

        public static int playlist_studio_no_playlist = 2131755774;

        public static int playlist_studio_open = 2131755775;

        public static int playlist_studio_subtitle = 2131755776;

        public static int playlist_studio_title = 2131755777;

        public static int playlist_sync_channel = 2131755778;

        public static int playlist_sync_channel_desc = 2131755779;

        public static int playlist_sync_notification_body = 2131755780;

        public static int playlist_sync_notification_title = 2131755781;

        public static int playlists = 2131755782;

        public static int profile_picker_continue = 2131755783;

        public static int profile_picker_hint = 2131755784;

        public static int profile_picker_title = 2131755785;

        public static int quick_setup = 2131755786;

        public static int quick_setup_hint = 2131755787;

        public static int quick_switch = 2131755788;

        public static int quick_switch_desc = 2131755789;

        public static int radio_stations = 2131755790;

        public static int recent_channels = 2131755793;

        public static int recent_channels_rail_desc = 2131755794;

        public static int record_stream = 2131755795;

        public static int recording_actions_hint = 2131755796;

        public static int recording_drm_blocked = 2131755797;

        public static int recording_filter_all = 2131755798;

        public static int recording_filter_all_channels = 2131755799;

        public static int recording_filter_manual = 2131755800;

        public static int recording_filter_scheduled = 2131755801;

        public static int recording_filter_series = 2131755802;

        public static int recording_in_progress = 2131755803;

        public static int recording_saved = 2131755804;

        public static int recording_sort_channel = 2131755805;

        public static int recording_sort_duration = 2131755806;

        public static int recording_sort_newest = 2131755807;

        public static int recording_sort_oldest = 2131755808;

        public static int recording_sort_size = 2131755809;

        public static int recordings = 2131755810;

        public static int remote_now_playing = 2131755811;

        public static int remote_now_playing_switch = 2131755812;

        public static int remove_m3u_channel = 2131755813;

        public static int retry = 2131755814;

        public static int return_to_live = 2131755815;

        public static int save = 2131755816;

        public static int save_changes = 2131755817;

        public static int search = 2131755818;

        public static int search_channels = 2131755819;

        public static int search_epg = 2131755820;

        public static int search_history = 2131755821;

        public static int search_scope_all = 2131755823;

        public static int search_scope_epg = 2131755824;

        public static int search_scope_live = 2131755825;

        public static int search_scope_recordings = 2131755826;

        public static int search_scope_series = 2131755827;

        public static int search_scope_vod = 2131755828;

        public static int search_series = 2131755829;

        public static int search_unified = 2131755830;

        public static int search_unified_hint = 2131755831;

        public static int search_vod = 2131755832;

        public static int searchable_label = 2131755833;

        public static int series = 2131755835;

        public static int series_episode_label = 2131755836;

        public static int series_episode_title = 2131755837;

        public static int series_no_episodes = 2131755838;

        public static int series_no_shows = 2131755839;

        public static int series_refresh_channel = 2131755840;

        public static int series_refresh_channel_desc = 2131755841;

        public static int series_refresh_notification_body = 2131755842;

        public static int series_refresh_notification_title = 2131755843;

        public static int series_season_label = 2131755844;

        public static int server = 2131755845;

        public static int set_channel_number = 2131755846;

        public static int settings = 2131755847;

        public static int settings_about_body = 2131755848;

        public static int settings_about_section = 2131755849;

        public static int settings_accent_amber = 2131755850;

        public static int settings_accent_blue = 2131755851;

        public static int settings_accent_color = 2131755852;

        public static int settings_accent_green = 2131755853;

        public static int settings_accent_purple = 2131755854;

        public static int settings_accent_red = 2131755855;

        public static int settings_active_profile = 2131755856;

        public static int settings_add_profile = 2131755857;

        public static int settings_afr_hint = 2131755858;

        public static int settings_afr_live = 2131755859;

        public static int settings_afr_vod = 2131755860;

        public static int settings_appearance_section = 2131755861;

        public static int settings_apply_audio_offset_all = 2131755862;

        public static int settings_audio_decoder = 2131755863;

        public static int settings_audio_offset = 2131755864;

        public static int settings_audio_offset_hint = 2131755865;

        public static int settings_audio_passthrough = 2131755866;

        public static int settings_auto_next_episode = 2131755867;

        public static int settings_auto_next_episode_hint = 2131755868;

        public static int settings_auto_pip_on_leave = 2131755869;

        public static int settings_auto_pip_on_leave_hint = 2131755870;

        public static int settings_auto_start_boot = 2131755871;

        public static int settings_auto_start_boot_hint = 2131755872;

        public static int settings_auto_start_wake = 2131755873;

        public static int settings_auto_start_wake_hint = 2131755874;

        public static int settings_auto_sync_on_change = 2131755875;

        public static int settings_auto_sync_on_change_hint = 2131755876;

        public static int settings_background_theme = 2131755877;

        public static int settings_backup_default_filename = 2131755878;

        public static int settings_backup_export_failed = 2131755879;

        public static int settings_backup_export_success = 2131755880;

        public static int settings_backup_hint = 2131755881;

        public static int settings_backup_import_failed = 2131755882;

        public static int settings_backup_import_merge = 2131755883;

        public static int settings_backup_import_preview_body = 2131755884;

        public static int settings_backup_import_preview_channel_cache = 2131755885;

        public static int settings_backup_import_preview_diff_sync = 2131755886;

        public static int settings_backup_import_preview_dvr_recordings = 2131755887;

        public static int settings_backup_import_preview_epg_overrides = 2131755888;

        public static int settings_backup_import_preview_health = 2131755889;

        public static int settings_backup_import_preview_merged_playlists = 2131755890;

        public static int settings_backup_import_preview_multiview = 2131755891;

        public static int settings_backup_import_preview_no = 2131755892;

        public static int settings_backup_import_preview_scheduled_recordings = 2131755893;

        public static int settings_backup_import_preview_series_link_rules = 2131755894;

        public static int settings_backup_import_preview_title = 2131755895;

        public static int settings_backup_import_preview_tmdb_cache = 2131755896;

        public static int settings_backup_import_preview_yes = 2131755897;

        public static int settings_backup_import_replace = 2131755898;

        public static int settings_backup_import_replace_title = 2131755899;

        public static int settings_backup_import_success = 2131755900;

        public static int settings_backup_section = 2131755901;

        public static int settings_backup_unsupported_version = 2131755902;

        public static int settings_binge_mode = 2131755903;

        public static int settings_binge_mode_hint = 2131755904;

        public static int settings_black_screen_switch = 2131755905;

        public static int settings_bookmarks_empty = 2131755906;

        public static int settings_bookmarks_section = 2131755907;

        public static int settings_boot_resume_last_channel = 2131755908;

        public static int settings_boot_resume_last_channel_hint = 2131755909;

        public static int settings_buffer_size = 2131755910;

        public static int settings_cache_section = 2131755911;

        public static int settings_cache_ttl_info = 2131755912;

        public static int settings_catchup_days = 2131755913;

        public static int settings_channel_audio_prefs = 2131755914;

        public static int settings_channel_overrides_empty = 2131755915;

        public static int settings_channel_overrides_epg = 2131755916;

        public static int settings_channel_overrides_revert = 2131755917;

        public static int settings_channel_overrides_revert_all = 2131755918;

        public static int settings_channel_overrides_title = 2131755919;

        public static int settings_channel_subtitle_prefs = 2131755920;

        public static int settings_channels_section = 2131755921;

        public static int settings_check_updates_now = 2131755922;

        public static int settings_check_updates_on_startup = 2131755923;

        public static int settings_check_updates_on_startup_hint = 2131755924;

        public static int settings_clear_cache = 2131755925;

        public static int settings_clear_logo_cache = 2131755926;

        public static int settings_confirm_exit = 2131755927;

        public static int settings_confirm_exit_body = 2131755928;

        public static int settings_confirm_exit_hint = 2131755929;

        public static int settings_confirm_exit_title = 2131755930;

        public static int settings_decoder_auto = 2131755931;

        public static int settings_decoder_hw = 2131755932;

        public static int settings_decoder_sw = 2131755933;

        public static int settings_delete_profile = 2131755934;

        public static int settings_dvr_auto_cleanup = 2131755935;

        public static int settings_dvr_auto_cleanup_deleted = 2131755936;

        public static int settings_dvr_auto_cleanup_limit = 2131755937;

        public static int settings_dvr_choose_folder = 2131755938;

        public static int settings_dvr_cleanup_log_clear = 2131755939;

        public static int settings_dvr_cleanup_log_empty = 2131755940;

        public static int settings_dvr_cleanup_log_item = 2131755941;

        public static int settings_dvr_cleanup_log_title = 2131755942;

        public static int settings_dvr_cleanup_preview = 2131755943;

        public static int settings_dvr_cleanup_preview_item = 2131755944;

        public static int settings_dvr_cleanup_preview_loading = 2131755945;

        public static int settings_dvr_cleanup_preview_more = 2131755946;

        public static int settings_dvr_cleanup_preview_none = 2131755947;

        public static int settings_dvr_cleanup_preview_summary = 2131755948;

        public static int settings_dvr_cleanup_preview_title = 2131755949;

        public static int settings_dvr_conflict_auto_resolve = 2131755950;

        public static int settings_dvr_folder_default = 2131755951;

        public static int settings_dvr_pad_after = 2131755952;

        public static int settings_dvr_pad_before = 2131755953;

        public static int settings_dvr_section = 2131755954;

        public static int settings_dvr_storage_title = 2131755955;

        public static int settings_dvr_storage_used_only = 2131755956;

        public static int settings_dvr_storage_used_total = 2131755957;

        public static int settings_edit_profile = 2131755958;

        public static int settings_epg_background_refresh = 2131755959;

        public static int settings_epg_background_refresh_hint = 2131755960;

        public static int settings_epg_cache_ttl = 2131755961;

        public static int settings_epg_cache_ttl_hint = 2131755962;

        public static int settings_epg_cache_ttl_minutes = 2131755963;

        public static int settings_epg_conflict_detection = 2131755964;

        public static int settings_epg_conflict_detection_hint = 2131755965;

        public static int settings_epg_export = 2131755966;

        public static int settings_epg_export_hint = 2131755967;

        public static int settings_epg_keyword_add = 2131755968;

        public static int settings_epg_keyword_add_label = 2131755969;

        public static int settings_epg_keyword_alerts_empty = 2131755970;

        public static int settings_epg_keyword_alerts_hint = 2131755971;

        public static int settings_epg_keyword_alerts_section = 2131755972;

        public static int settings_epg_keyword_remove = 2131755973;

        public static int settings_epg_mini_bar = 2131755974;

        public static int settings_epg_mini_bar_hint = 2131755975;

        public static int settings_epg_mini_bar_skip_locked = 2131755976;

        public static int settings_epg_mini_bar_skip_locked_hint = 2131755977;

        public static int settings_epg_mini_bar_zap_favorites = 2131755978;

        public static int settings_epg_mini_bar_zap_group = 2131755979;

        public static int settings_epg_mini_bar_zap_recent = 2131755980;

        public static int settings_epg_mini_bar_zap_scope = 2131755981;

        public static int settings_epg_offset = 2131755982;

        public static int settings_epg_past_days = 2131755983;

        public static int settings_epg_reminder_template_active_from = 2131755984;

        public static int settings_epg_reminder_template_active_to = 2131755985;

        public static int settings_epg_reminder_template_add = 2131755986;

        public static int settings_epg_reminder_template_auto_apply_checkbox = 2131755987;

        public static int settings_epg_reminder_template_auto_apply_short = 2131755988;

        public static int settings_epg_reminder_template_custom_presets_title = 2131755989;

        public static int settings_epg_reminder_template_days_label = 2131755990;

        public static int settings_epg_reminder_template_keyword_hint = 2131755991;

        public static int settings_epg_reminder_template_keyword_label = 2131755992;

        public static int settings_epg_reminder_template_name_label = 2131755993;

        public static int settings_epg_reminder_template_preset_filmy = 2131755994;

        public static int settings_epg_reminder_template_preset_news = 2131755995;

        public static int settings_epg_reminder_template_preset_sport = 2131755996;

        public static int settings_epg_reminder_template_presets_title = 2131755997;

        public static int settings_epg_reminder_template_remove = 2131755998;

        public static int settings_epg_reminder_template_remove_preset = 2131755999;

        public static int settings_epg_reminder_template_save_as_preset = 2131756000;

        public static int settings_epg_reminder_template_whole_day = 2131756001;

        public static int settings_epg_reminder_templates_apply = 2131756002;

        public static int settings_epg_reminder_templates_auto_apply = 2131756003;

        public static int settings_epg_reminder_templates_auto_apply_hint = 2131756004;

        public static int settings_epg_reminder_templates_empty = 2131756005;

        public static int settings_epg_reminder_templates_section = 2131756006;

        public static int settings_epg_section = 2131756007;

        public static int settings_epg_stay_on_guide = 2131756008;

        public static int settings_epg_store_descriptions = 2131756009;

        public static int settings_epg_update_interval = 2131756010;

        public static int settings_epg_update_on_playlist = 2131756011;

        public static int settings_epg_update_on_start = 2131756012;

        public static int settings_export_backup = 2131756013;

        public static int settings_export_profile_data = 2131756014;

        public static int settings_external_always = 2131756015;

        public static int settings_external_ask = 2131756016;

        public static int settings_external_off = 2131756017;

        public static int settings_external_player = 2131756018;

        public static int settings_external_prompt = 2131756019;

        public static int settings_extra_epg = 2131756020;

        public static int settings_extra_epg_hint = 2131756021;

        public static int settings_failover_add_selected_member = 2131756022;

        public static int settings_failover_alternates_section = 2131756023;

        public static int settings_failover_export = 2131756024;

        public static int settings_failover_group_members = 2131756025;

        public static int settings_failover_groups_section = 2131756026;

        public static int settings_failover_import = 2131756027;

        public static int settings_failover_import_apply = 2131756028;

        public static int settings_failover_import_paste_hint = 2131756029;

        public static int settings_failover_import_preview = 2131756030;

        public static int settings_failover_import_preview_stats = 2131756031;

        public static int settings_failover_import_preview_stats_replace = 2131756032;

        public static int settings_failover_import_replace = 2131756033;

        public static int settings_failover_import_title = 2131756034;

        public static int settings_failover_manage = 2131756035;

        public static int settings_failover_manager_title = 2131756036;

        public static int settings_failover_no_alternates = 2131756037;

        public static int settings_failover_no_groups = 2131756038;

        public static int settings_failover_remove_alternate = 2131756039;

        public static int settings_failover_remove_group = 2131756040;

        public static int settings_failover_remove_member = 2131756041;

        public static int settings_failover_rename_group = 2131756042;

        public static int settings_failover_sort_all_by_health = 2131756043;

        public static int settings_failover_sort_by_health = 2131756044;

        public static int settings_failover_sync_conflict = 2131756045;

        public static int settings_failover_sync_dismiss = 2131756046;

        public static int settings_failover_sync_keep_local = 2131756047;

        public static int settings_failover_sync_use_remote = 2131756048;

        public static int settings_favorite_program_time = 2131756049;

        public static int settings_favorite_programs_empty = 2131756050;

        public static int settings_favorite_programs_section = 2131756051;

        public static int settings_favorites_quick_bar = 2131756052;

        public static int settings_favorites_quick_bar_hint = 2131756053;

        public static int settings_fire_tv_detected = 2131756054;

        public static int settings_font_scale = 2131756055;

        public static int settings_frame_gallery_clear = 2131756056;

        public static int settings_frame_gallery_delete = 2131756057;

        public static int settings_frame_gallery_empty = 2131756058;

        public static int settings_frame_gallery_export_ready = 2131756059;

        public static int settings_frame_gallery_export_zip = 2131756060;

        public static int settings_frame_gallery_preview = 2131756061;

        public static int settings_frame_gallery_title = 2131756062;

        public static int settings_general_section = 2131756063;

        public static int settings_guide_autoplay_preview = 2131756064;

        public static int settings_guide_autoplay_preview_hint = 2131756065;

        public static int settings_guide_preview = 2131756066;

        public static int settings_guide_rows = 2131756067;

        public static int settings_health_alternates_apply = 2131756068;

        public static int settings_health_alternates_dismiss = 2131756069;

        public static int settings_health_alternates_pending = 2131756070;

        public static int settings_health_group_members_apply = 2131756071;

        public static int settings_health_group_members_dismiss = 2131756072;

        public static int settings_health_group_members_pending = 2131756073;

        public static int settings_health_probe_playlist = 2131756074;

        public static int settings_health_probe_progress = 2131756075;

        public static int settings_health_probe_selected = 2131756076;

        public static int settings_health_probe_summary = 2131756077;

        public static int settings_health_probe_summary_dismiss = 2131756078;

        public static int settings_import_backup = 2131756079;

        public static int settings_import_profile_data = 2131756080;

        public static int settings_include_vod = 2131756081;

        public static int settings_info_panel_card = 2131756082;

        public static int settings_info_panel_clock = 2131756083;

        public static int settings_info_panel_media = 2131756084;

        public static int settings_kids_allowed_groups_empty = 2131756085;

        public static int settings_kids_allowed_groups_empty_playlist = 2131756086;

        public static int settings_kids_allowed_groups_hint = 2131756087;

        public static int settings_kids_allowed_groups_requires_pin = 2131756088;

        public static int settings_kids_allowed_groups_section = 2131756089;

        public static int settings_kids_profile_enabled = 2131756090;

        public static int settings_kids_profile_hint = 2131756091;

        public static int settings_kids_profile_requires_pin = 2131756092;

        public static int settings_kids_profile_section = 2131756093;

        public static int settings_language = 2131756094;

        public static int settings_locale_de = 2131756095;

        public static int settings_locale_en = 2131756096;

        public static int settings_locale_fr = 2131756097;

        public static int settings_locale_pl = 2131756098;

        public static int settings_locked_groups_empty = 2131756099;

        public static int settings_locked_groups_empty_playlist = 2131756100;

        public static int settings_locked_groups_hint = 2131756101;

        public static int settings_locked_groups_requires_pin = 2131756102;

        public static int settings_locked_groups_section = 2131756103;

        public static int settings_logo_cache_enabled = 2131756104;

        public static int settings_logo_cache_enabled_hint = 2131756105;

        public static int settings_low_latency_hls = 2131756106;

        public static int settings_low_latency_hls_hint = 2131756107;

        public static int settings_m3u_export = 2131756108;

        public static int settings_m3u_export_hint = 2131756109;

        public static int settings_name_prefixes = 2131756110;

        public static int settings_name_suffixes = 2131756111;

        public static int settings_names_editor = 2131756112;

        public static int settings_names_editor_hint = 2131756113;

        public static int settings_osd_auto_hide = 2131756114;

        public static int settings_osd_auto_hide_always_visible = 2131756115;

        public static int settings_osd_auto_hide_hint = 2131756116;

        public static int settings_osd_auto_hide_option_always = 2131756117;

        public static int settings_osd_auto_hide_option_seconds = 2131756118;

        public static int settings_overlay_clock = 2131756119;

        public static int settings_panel_section = 2131756120;

        public static int settings_panels_timeout = 2131756121;

        public static int settings_parental_block_enabled = 2131756122;

        public static int settings_parental_block_requires_pin = 2131756123;

        public static int settings_parental_pin_confirm = 2131756124;

        public static int settings_parental_pin_mismatch = 2131756125;

        public static int settings_parental_pin_new = 2131756126;

        public static int settings_parental_pin_remove = 2131756127;

        public static int settings_parental_pin_set = 2131756128;

        public static int settings_parental_pin_too_short = 2131756129;

        public static int settings_parental_pin_unset = 2131756130;

        public static int settings_parental_scopes = 2131756131;

        public static int settings_parental_section = 2131756132;

        public static int settings_pin_channel_options = 2131756133;

        public static int settings_pin_epg = 2131756134;

        public static int settings_pin_group_options = 2131756135;

        public static int settings_pin_playlists = 2131756136;

        public static int settings_pin_record = 2131756137;

        public static int settings_pin_session_15m = 2131756138;

        public static int settings_pin_session_30m = 2131756139;

        public static int settings_pin_session_5m = 2131756140;

        public static int settings_pin_session_60m = 2131756141;

        public static int settings_pin_session_off = 2131756142;

        public static int settings_pin_session_timeout = 2131756143;

        public static int settings_pin_settings = 2131756144;

        public static int settings_playback_advanced = 2131756145;

        public static int settings_playback_section = 2131756146;

        public static int settings_playback_speed = 2131756147;

        public static int settings_playback_speed_hint = 2131756148;

        public static int settings_player_gestures = 2131756149;

        public static int settings_player_gestures_hint = 2131756150;

        public static int settings_player_zoom = 2131756151;

        public static int settings_player_zoom_hint = 2131756152;

        public static int settings_playlist_expires_days = 2131756153;

        public static int settings_playlist_extras = 2131756154;

        public static int settings_playlist_sync_notify = 2131756155;

        public static int settings_playlist_sync_notify_hint = 2131756156;

        public static int settings_playlist_user_agent = 2131756157;

        public static int settings_prefer_voice_search = 2131756158;

        public static int settings_prefs_sync = 2131756159;

        public static int settings_prefs_sync_hint = 2131756160;

        public static int settings_profile_auto_backup = 2131756161;

        public static int settings_profile_auto_backup_hint = 2131756162;

        public static int settings_profile_avatar_color = 2131756163;

        public static int settings_profile_backup_restore_action = 2131756164;

        public static int settings_profile_backup_restore_confirm = 2131756165;

        public static int settings_profile_backup_restore_failed = 2131756166;

        public static int settings_profile_backup_restore_success = 2131756167;

        public static int settings_profile_backup_restored = 2131756168;

        public static int settings_profile_backups_empty = 2131756169;

        public static int settings_profile_export_confirm = 2131756170;

        public static int settings_profile_export_default_filename = 2131756171;

        public static int settings_profile_export_dialog_title = 2131756172;

        public static int settings_profile_export_failed = 2131756173;

        public static int settings_profile_export_sections_title = 2131756174;

        public static int settings_profile_export_success = 2131756175;

        public static int settings_profile_import_cancel = 2131756176;

        public static int settings_profile_import_dialog_message = 2131756177;

        public static int settings_profile_import_dialog_title = 2131756178;

        public static int settings_profile_import_invalid = 2131756179;

        public static int settings_profile_import_merge = 2131756180;

        public static int settings_profile_import_preview_bookmarks = 2131756181;

        public static int settings_profile_import_preview_conflicts = 2131756182;

        public static int settings_profile_import_preview_favorites = 2131756183;

        public static int settings_profile_import_preview_smart_zap = 2131756184;

        public static int settings_profile_import_preview_title = 2131756185;

        public static int settings_profile_import_preview_watch_history = 2131756186;

        public static int settings_profile_import_replace = 2131756187;

        public static int settings_profile_import_section_bookmarks = 2131756188;

        public static int settings_profile_import_section_favorites = 2131756189;

        public static int settings_profile_import_section_smart_zap = 2131756190;

        public static int settings_profile_import_section_watch_history = 2131756191;

        public static int settings_profile_import_sections_title = 2131756192;

        public static int settings_profile_import_success = 2131756193;

        public static int settings_profile_import_unsupported_version = 2131756194;

        public static int settings_profile_local_backups = 2131756195;

        public static int settings_profile_name_label = 2131756196;

        public static int settings_profile_pin_prompt = 2131756197;

        public static int settings_profile_pin_remove = 2131756198;

        public static int settings_profile_pin_set = 2131756199;

        public static int settings_profile_pin_title = 2131756200;

        public static int settings_profile_pin_wrong = 2131756201;

        public static int settings_profile_wizard_back = 2131756202;

        public static int settings_profile_wizard_button = 2131756203;

        public static int settings_profile_wizard_continue = 2131756449;

        public static int settings_profile_wizard_export = 2131756450;

        public static int settings_profile_wizard_export_failed = 2131756204;

        public static int settings_profile_wizard_merge = 2131756451;

        public static int settings_profile_wizard_next = 2131756205;

        public static int settings_profile_wizard_replace = 2131756452;

        public static int settings_profile_wizard_step1_hint = 2131756206;

        public static int settings_profile_wizard_step1_title = 2131756207;

        public static int settings_profile_wizard_step2_edit_hint = 2131756208;

        public static int settings_profile_wizard_step2_path = 2131756209;

        public static int settings_profile_wizard_step2_title = 2131756210;

        public static int settings_profile_wizard_step3_title = 2131756211;

        public static int settings_profile_wizard_step_indicator = 2131756212;

        public static int settings_profile_wizard_title = 2131756213;

        public static int settings_profiles_section = 2131756214;

        public static int settings_recent_channel_count = 2131756215;

        public static int settings_recent_channel_delay = 2131756216;

        public static int settings_recent_channels_rail = 2131756217;

        public static int settings_recent_channels_rail_hint = 2131756218;

        public static int settings_remember_channel_audio = 2131756219;

        public static int settings_remember_channel_audio_hint = 2131756220;

        public static int settings_remember_channel_subtitle = 2131756221;

        public static int settings_remember_channel_subtitle_hint = 2131756222;

        public static int settings_remind_before = 2131756223;

        public static int settings_reminder_action_record = 2131756224;

        public static int settings_reminder_action_watch = 2131756225;

        public static int settings_reminder_default_action = 2131756226;

        public static int settings_reminder_popup_timeout = 2131756227;

        public static int settings_reminder_time = 2131756228;

        public static int settings_reminder_wake = 2131756229;

        public static int settings_reminders_empty = 2131756230;

        public static int settings_reminders_section = 2131756231;

        public static int settings_remote_default = 2131756232;

        public static int settings_remote_guide_key = 2131756233;

        public static int settings_remote_guide_section = 2131756234;

        public static int settings_remote_info = 2131756235;

        public static int settings_remote_info_key = 2131756236;

        public static int settings_remote_red_key = 2131756237;

        public static int settings_remote_section = 2131756238;

        public static int settings_resume_last_channel = 2131756239;

        public static int settings_resume_last_channel_hint = 2131756240;

        public static int settings_search_favorites_first = 2131756241;

        public static int settings_search_show_history = 2131756242;

        public static int settings_series_auto_refresh = 2131756243;

        public static int settings_series_auto_refresh_hint = 2131756244;

        public static int settings_series_link_rules_empty = 2131756245;

        public static int settings_series_link_rules_title = 2131756246;

        public static int settings_show_catchup_icon = 2131756247;

        public static int settings_show_channel_names = 2131756248;

        public static int settings_show_channel_numbers = 2131756249;

        public static int settings_show_hdr_badge = 2131756250;

        public static int settings_show_hdr_badge_hint = 2131756251;

        public static int settings_show_hidden_channels = 2131756252;

        public static int settings_show_hidden_channels_hint = 2131756253;

        public static int settings_show_player_stats = 2131756254;

        public static int settings_show_player_stats_hint = 2131756255;

        public static int settings_size_large = 2131756256;

        public static int settings_size_medium = 2131756257;

        public static int settings_size_small = 2131756258;

        public static int settings_size_xlarge = 2131756259;

        public static int settings_skip_bar_minutes = 2131756260;

        public static int settings_skip_step = 2131756261;

        public static int settings_stream_error_auto_skip = 2131756262;

        public static int settings_stream_error_auto_skip_hint = 2131756263;

        public static int settings_stream_error_auto_skip_seconds = 2131756264;

        public static int settings_stream_error_auto_skip_seconds_hint = 2131756265;

        public static int settings_stream_error_auto_skip_skip_locked = 2131756266;

        public static int settings_stream_error_auto_skip_skip_locked_hint = 2131756267;

        public static int settings_stream_failover = 2131756268;

        public static int settings_stream_failover_hint = 2131756269;

        public static int settings_stream_failover_stats = 2131756270;

        public static int settings_stream_failover_suggest = 2131756271;

        public static int settings_stream_failover_suggest_all = 2131756272;

        public static int settings_stream_quality_osd = 2131756273;

        public static int settings_stream_quality_osd_hint = 2131756274;

        public static int settings_surround_default = 2131756275;

        public static int settings_theme_dark = 2131756276;

        public static int settings_theme_darker = 2131756277;

        public static int settings_theme_navy = 2131756278;

        public static int settings_tmdb_api_key = 2131756279;

        public static int settings_tmdb_api_key_hint = 2131756280;

        public static int settings_tmdb_enrichment_enabled = 2131756281;

        public static int settings_tmdb_enrichment_hint = 2131756282;

        public static int settings_tv_section = 2131756283;

        public static int settings_two_line_names = 2131756284;

        public static int settings_udp_proxy = 2131756285;

        public static int settings_udp_proxy_hint = 2131756286;

        public static int settings_ui_transparency = 2131756287;

        public static int settings_updates_section = 2131756288;

        public static int settings_user_agent = 2131756289;

        public static int settings_user_agent_hint = 2131756290;

        public static int settings_video_decoder = 2131756291;

        public static int settings_volume_zone_gestures = 2131756292;

        public static int settings_volume_zone_gestures_hint = 2131756293;

        public static int settings_watch_history_empty = 2131756294;

        public static int settings_watch_history_recent = 2131756295;

        public static int settings_watch_history_section = 2131756296;

        public static int settings_xtream_bouquet_state_hidden = 2131756297;

        public static int settings_xtream_bouquet_state_visible = 2131756298;

        public static int settings_xtream_bouquet_toggle = 2131756299;

        public static int settings_xtream_bouquet_visible = 2131756300;

        public static int settings_xtream_bouquets_empty = 2131756301;

        public static int settings_xtream_bouquets_hint = 2131756302;

        public static int settings_xtream_bouquets_loading = 2131756303;

        public static int settings_xtream_bouquets_not_xtream = 2131756304;

        public static int settings_xtream_bouquets_section = 2131756305;

        public static int settings_xtream_output = 2131756306;

        public static int setup_code_required = 2131756307;

        public static int setup_http_error = 2131756308;

        public static int setup_invalid_json = 2131756309;

        public static int setup_rate_limit = 2131756310;

        public static int setup_server_error = 2131756311;

        public static int setup_unauthorized = 2131756312;

        public static int sleep_timer_active = 2131756313;

        public static int sleep_timer_badge = 2131756314;

        public static int sleep_timer_cancel_body = 2131756315;

        public static int sleep_timer_cancel_confirm = 2131756316;

        public static int sleep_timer_cancel_dismiss = 2131756453;

        public static int sleep_timer_cancel_message = 2131756454;

        public static int sleep_timer_cancel_title = 2131756317;

        public static int sleep_timer_channel_title = 2131756318;

        public static int sleep_timer_duration_minutes = 2131756319;

        public static int sleep_timer_remaining = 2131756320;

        public static int sleep_timer_settings_hint = 2131756321;

        public static int sleep_timer_stopped = 2131756322;

        public static int sleep_timer_title = 2131756323;

        public static int sleep_timer_turn_off_in_minutes = 2131756324;

        public static int smart_zap = 2131756325;

        public static int smart_zap_subtitle = 2131756326;

        public static int splash_tagline = 2131756327;

        public static int stalker_api_error = 2131756328;

        public static int stalker_api_url_not_found = 2131756329;

        public static int stalker_archive_error = 2131756330;

        public static int stalker_cmd_missing = 2131756331;

        public static int stalker_handshake_error = 2131756332;

        public static int stalker_http_error = 2131756333;

        public static int stalker_link_error = 2131756334;

        public static int stalker_url_invalid = 2131756335;

        public static int stop_recording = 2131756340;

        public static int stream_error_auto_skip_toast = 2131756341;

        public static int stream_failover_notice = 2131756342;

        public static int stream_quality_audio_codec = 2131756343;

        public static int stream_quality_bitrate = 2131756344;

        public static int stream_quality_buffer = 2131756345;

        public static int stream_quality_dropped_frames = 2131756346;

        public static int stream_quality_resolution = 2131756347;

        public static int subtitle_track_remembered = 2131756348;

        public static int sync_panel = 2131756350;

        public static int tab_live = 2131756352;

        public static int tab_radio = 2131756353;

        public static int tab_recordings = 2131756354;

        public static int tab_series = 2131756355;

        public static int tab_vod = 2131756356;

        public static int timeshift_back = 2131756358;

        public static int timeshift_forward = 2131756359;

        public static int timeshift_playback = 2131756360;

        public static int timeshift_position_saved = 2131756361;

        public static int timeshift_restore_position = 2131756362;

        public static int timeshift_restore_position_desc = 2131756363;

        public static int timeshift_rewind = 2131756364;

        public static int timeshift_save_position = 2131756365;

        public static int timeshift_save_position_desc = 2131756366;

        public static int timeshift_unavailable = 2131756367;

        public static int tmdb_enrich = 2131756368;

        public static int tmdb_error = 2131756369;

        public static int tmdb_loading = 2131756370;

        public static int tmdb_no_key = 2131756371;

        public static int tmdb_not_found = 2131756372;

        public static int tmdb_rating_label = 2131756373;

        public static int tracks_audio = 2131756376;

        public static int tracks_audio_offset = 2131756377;

        public static int tracks_audio_offset_value = 2131756378;

        public static int tracks_off = 2131756379;

        public static int tracks_settings = 2131756380;

        public static int tracks_subtitle_offset = 2131756381;

        public static int tracks_subtitle_offset_reset = 2131756382;

        public static int tracks_subtitle_offset_value = 2131756383;

        public static int tracks_subtitles = 2131756384;

        public static int tv_favorites_channel_description = 2131756385;

        public static int tv_favorites_channel_name = 2131756386;

        public static int tv_watch_next_description = 2131756387;

        public static int type_m3u = 2131756388;

        public static int type_xtream = 2131756389;

        public static int unfavorite = 2131756390;

        public static int unhide_channel = 2131756391;

        public static int unhide_group = 2131756392;

        public static int unlock_channel = 2131756393;

        public static int update_check_failed = 2131756394;

        public static int update_dialog_download = 2131756395;

        public static int update_dialog_later = 2131756396;

        public static int update_dialog_no_changelog = 2131756397;

        public static int update_dialog_title = 2131756398;

        public static int update_download_manager_unavailable = 2131756399;

        public static int update_install_permission_required = 2131756400;

        public static int update_no_update_available = 2131756401;

        public static int username = 2131756402;

        public static int vod = 2131756403;

        public static int vod_back = 2131756404;

        public static int vod_cancel_download = 2131756405;

        public static int vod_collections = 2131756406;

        public static int vod_download = 2131756407;

        public static int vod_download_drm_blocked = 2131756408;

        public static int vod_download_saved = 2131756409;

        public static int vod_downloading = 2131756410;

        public static int vod_no_categories = 2131756411;

        public static int vod_no_movies = 2131756412;

        public static int vod_preview_enrich_tmdb = 2131756455;

        public static int vod_preview_play = 2131756413;

        public static int vod_preview_trailer = 2131756414;

        public static int voice_channel_tuned = 2131756415;

        public static int voice_search_hint = 2131756416;

        public static int watch_history_remove = 2131756417;

        public static int watch_history_type_catchup = 2131756418;

        public static int watch_history_type_live = 2131756419;

        public static int watch_history_type_series = 2131756420;

        public static int watch_history_type_vod = 2131756421;

        public static int watch_progress_percent = 2131756422;

        public static int xtream_connection_limit_banner_crit = 2131756423;

        public static int xtream_connection_limit_banner_warn = 2131756424;

        public static int xtream_connection_limit_confirm_body = 2131756425;

        public static int xtream_connection_limit_confirm_play = 2131756426;

        public static int xtream_connection_limit_confirm_title = 2131756427;

        public static int xtream_connection_limit_error = 2131756428;

        public static int xtream_connection_limit_toast_warn = 2131756429;

        public static int xtream_http_error = 2131756430;

        public static int xtream_url_invalid = 2131756431;

        public static int yes = 2131756432;

        public static int device_settings_title = 2131761152;

        public static int device_on = 2131761153;

        public static int device_off = 2131761154;

        public static int device_clear_all_caches = 2131761155;

        private string() {
        }
    }

    public static final class plurals {

        public static int playlist_diff_auto_sync_days = 2131689472;

        private plurals() {
        }
    }

    public static final class style {

        public static int Theme_OBNOFEN = 2131820875;

        private style() {
        }
    }

    public static final class xml {

        public static int automotive_app_desc = 2131951616;

        public static int epg_now_next_widget_info = 2131951617;

        public static int favorites_widget_info = 2131951618;

        public static int file_paths = 2131951619;

        public static int locales_config = 2131951620;

        public static int network_security_config = 2131951621;

        public static int searchable = 2131951622;

        private xml() {
        }
    }

    public static final class layout {

        public static int epg_now_next_widget = 2131558435;

        public static int favorites_widget = 2131558446;

        private layout() {
        }
    }

    public static final class mipmap {

        public static int ic_launcher = 2131623936;

        public static int ic_launcher_round = 2131623937;

        private mipmap() {
        }
    }

    public static final class color {

        public static int background = 2131099677;

        public static int brand_blue = 2131099682;

        public static int brand_purple = 2131099683;

        public static int highlight = 2131099741;

        public static int muted = 2131099773;

        public static int on_background = 2131099777;

        public static int surface = 2131099792;

        private color() {
        }
    }

    public static final class drawable {

        public static int favorites_widget_background = 2131230963;

        public static int ic_launcher_background = 2131231009;

        public static int ic_launcher_foreground = 2131231010;

        public static int tv_banner = 2131231320;

        private drawable() {
        }
    }

    private R() {
    }
}
