package com.dalmelia.clinometer;

/** @noinspection ALL*/
public final class R {
    private R() {
    }

    public static final class array {
        private array() {}

        public static int pref_bubble_level_color_titles = 0x7f030000;
        public static int pref_bubble_level_color_values = 0x7f030001;
        public static int pref_calculation_titles = 0x7f030002;
        public static int pref_calculation_values = 0x7f030003;
        public static int pref_frame_color_titles = 0x7f030004;
        public static int pref_frame_color_values = 0x7f030005;
        public static int pref_lock_accuracy_titles = 0x7f030006;
        public static int pref_lock_accuracy_values = 0x7f030007;
        public static int pref_theme_titles = 0x7f030008;
        public static int pref_theme_values = 0x7f030009;
        public static int pref_unitmode_titles = 0x7f03000a;
        public static int pref_unitmode_values = 0x7f03000b;
    }

    public static final class color {
        private color() {}

        public static int ic_launcher_background = 0x7f06006e;
    }

    public static final class dimen {
        private dimen() {}

        public static int activity_horizontal_margin = 0x7f070051;
        public static int activity_vertical_margin = 0x7f070052;
    }

    public static final class drawable {
        private drawable() {}

        public static int border = 0x7f08007c;
        public static int menu_clinometer = 0x7f080100;
        public static int up = 0x7f080101;
    }

    public static final class id {
        private id() {}

        public static int ad = 0x7f090046;
        public static int frameLayout = 0x7f0900d0;
        public static int sample_text = 0x7f090187;
        public static int webView = 0x7f090208;
    }

    public static final class layout {
        private layout() {}

        public static int activity_clinometer = 0x7f0c001c;
        public static int activity_main = 0x7f0c001d;
        public static int activity_offer_purchases = 0x7f0c001e;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_foreground = 0x7f0e0001;
        public static int ic_launcher_round = 0x7f0e0002;
    }

    public static final class string {
        private string() {}

        public static int about = 0x7f11001b;
        public static int ad_showing_text = 0x7f11001c;
        public static int ad_showing_title = 0x7f11001d;
        public static int admob_id = 0x7f11001e;
        public static int app_name = 0x7f110020;
        public static int beep_on_measure = 0x7f110022;
        public static int bubble_level = 0x7f110029;
        public static int bubble_level_color = 0x7f11002a;
        public static int calculation = 0x7f11002b;
        public static int calibrate = 0x7f11002c;
        public static int calibrated = 0x7f11002d;
        public static int calibration_first_step_hold_device_steady_in_one_direction = 0x7f11002e;
        public static int calibration_mode = 0x7f11002f;
        public static int cancel = 0x7f110037;
        public static int common = 0x7f11003c;
        public static int disable_screen_turning_off_while_app_is_running = 0x7f110051;
        public static int disable_sleep = 0x7f110052;
        public static int dismiss = 0x7f110053;
        public static int done = 0x7f110054;
        public static int downwards = 0x7f110055;
        public static int feedback = 0x7f11005f;
        public static int frame_color = 0x7f110060;
        public static int free_app_promo_text = 0x7f110061;
        public static int free_app_promo_title = 0x7f110062;
        public static int give_us_your_feedback = 0x7f110063;
        public static int keyword_bubble = 0x7f110067;
        public static int keyword_bubble_level = 0x7f110068;
        public static int keyword_carpenter = 0x7f110069;
        public static int keyword_inclinometer = 0x7f11006a;
        public static int keyword_level = 0x7f11006b;
        public static int keyword_protractor = 0x7f11006c;
        public static int keyword_slope = 0x7f11006d;
        public static int keyword_tilt = 0x7f11006e;
        public static int left_up = 0x7f11006f;
        public static int lock_only_when_device_is_still = 0x7f110070;
        public static int lock_settings = 0x7f110071;
        public static int measurement = 0x7f110098;
        public static int menu_info = 0x7f110099;
        public static int menu_settings = 0x7f11009a;
        public static int menu_upgrades = 0x7f11009b;
        public static int motion_lock_sensitivity = 0x7f11009c;
        public static int motion_sensitive_lock = 0x7f11009d;
        public static int product_name = 0x7f1100f1;
        public static int product_producer = 0x7f1100f2;
        public static int product_version = 0x7f1100f3;
        public static int recommend = 0x7f1100f4;
        public static int right_up = 0x7f1100f5;
        public static int sc = 0x7f1100fd;
        public static int second_step_optional_now_turn_device_by_180_and_recalibrate = 0x7f110102;
        public static int settings = 0x7f110103;
        public static int skip = 0x7f110106;
        public static int tell_others_about_this_app = 0x7f110109;
        public static int theme = 0x7f11010a;
        public static int unit_mode = 0x7f11010b;
        public static int update_text = 0x7f11010c;
        public static int update_title = 0x7f11010d;
        public static int upwards = 0x7f11010e;
        public static int user_interface = 0x7f11010f;
        public static int wrong_face = 0x7f110113;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 0x7f140000;
        public static int data_extraction_rules = 0x7f140002;
        public static int network_security_config = 0x7f140005;
        public static int preferences = 0x7f140006;
    }

}
