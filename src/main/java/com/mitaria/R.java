package com.mitaria;

public final class R {
    private R() {
    }

    public static final class xml {
        public static int backup_rules = 2131558400;
        public static int data_extraction_rules = 2131558401;
        public static int shortcuts = 2131558402;

        private xml() {
        }
    }

    public static final class style {
        public static int Theme_MitaRia = 2131427338;
        public static int Theme_MitaRia_Transparent = 2131427339;

        private style() {
        }
    }

    public static final class string {
        public static int add_tag_hint = 2131361792;
        public static int app_name = 2131361794;
        public static int app_tagline = 2131361795;
        public static int catching_metadata = 2131361803;
        public static int cookbook_title = 2131361806;
        public static int direct_share_cookbook = 2131361809;
        public static int direct_share_inbox = 2131361810;
        public static int direct_share_reader = 2131361811;
        public static int estimated_read_time = 2131361813;
        public static int font_size = 2131361814;
        public static int inbox_empty_subtitle = 2131361816;
        public static int inbox_empty_title = 2131361817;
        public static int ingredients = 2131361819;
        public static int instructions = 2131361820;
        public static int nav_cookbook = 2131361878;
        public static int nav_home = 2131361879;
        public static int nav_inbox = 2131361880;
        public static int nav_lockers = 2131361881;
        public static int nav_settings = 2131361882;
        public static int note_hint = 2131361885;
        public static int offline_cached = 2131361886;
        public static int pause_timer = 2131361887;
        public static int pref_clear_cache = 2131361888;
        public static int pref_dynamic_color = 2131361889;
        public static int pref_dynamic_color_summary = 2131361890;
        public static int pref_export_backup = 2131361891;
        public static int pref_haptics = 2131361892;
        public static int pref_haptics_summary = 2131361893;
        public static int pref_import_backup = 2131361894;
        public static int pref_silent_save = 2131361895;
        public static int pref_silent_save_summary = 2131361896;
        public static int reader_mode_title = 2131361899;
        public static int reset_timer = 2131361900;
        public static int save_button = 2131361901;
        public static int save_to_mitaria = 2131361902;
        public static int saved_success = 2131361903;
        public static int screen_awake = 2131361904;
        public static int select_locker = 2131361905;
        public static int settings_title = 2131361907;
        public static int start_timer = 2131361908;
        public static int swipe_left_dismiss = 2131361913;
        public static int swipe_right_lock = 2131361914;
        public static int swipe_up_choose = 2131361915;
        public static int timer_running = 2131361919;
        public static int timer_set = 2131361920;
        public static int title_hint = 2131361921;

        private string() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131296256;
        public static int ic_launcher_round = 2131296257;

        private mipmap() {
        }
    }

    public static final class drawable {
        public static int ic_mitaria_logo = 2131034119;
        public static int ic_launcher_background = 2131034120;
        public static int ic_launcher_foreground = 2131034121;
        public static int ic_sparkle = 2131034122;

        private drawable() {
        }
    }

    public static final class color {
        public static int mitaria_bg_dark = 2130903044;
        public static int mitaria_border_glow = 2130903045;
        public static int mitaria_card_dark = 2130903046;
        public static int mitaria_emerald_accent = 2130903047;
        public static int mitaria_mint_sparkle = 2130903048;
        public static int mitaria_neon_primary = 2130903049;
        public static int mitaria_scrim = 2130903050;
        public static int mitaria_surface_dark = 2130903051;
        public static int mitaria_text_muted = 2130903052;
        public static int mitaria_text_primary = 2130903053;
        public static int mitaria_text_secondary = 2130903054;
        public static int transparent = 2130903057;

        private color() {
        }
    }
}
