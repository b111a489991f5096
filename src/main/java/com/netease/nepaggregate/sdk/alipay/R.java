package com.netease.nepaggregate.sdk.alipay;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int font = 2130968969;

        public static final int fontProviderAuthority = 2130968971;

        public static final int fontProviderCerts = 2130968972;

        public static final int fontProviderFetchStrategy = 2130968973;

        public static final int fontProviderFetchTimeout = 2130968974;

        public static final int fontProviderPackage = 2130968975;

        public static final int fontProviderQuery = 2130968976;

        public static final int fontStyle = 2130968977;

        public static final int fontWeight = 2130968979;
    }

    public static final class bool {
        private bool() {}

        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class color {
        private color() {}

        public static final int notification_action_color_filter = 2131099990;

        public static final int notification_icon_bg_color = 2131099991;

        public static final int notification_material_background_media_default_color = 2131099992;

        public static final int primary_text_default_material_dark = 2131100027;

        public static final int ripple_material_light = 2131100035;

        public static final int secondary_text_default_material_dark = 2131100036;

        public static final int secondary_text_default_material_light = 2131100037;
    }

    public static final class dimen {
        private dimen() {}

        public static final int compat_button_inset_horizontal_material = 2131165269;

        public static final int compat_button_inset_vertical_material = 2131165270;

        public static final int compat_button_padding_horizontal_material = 2131165271;

        public static final int compat_button_padding_vertical_material = 2131165272;

        public static final int compat_control_corner_material = 2131165273;

        public static final int notification_action_icon_size = 2131165561;

        public static final int notification_action_text_size = 2131165562;

        public static final int notification_big_circle_margin = 2131165563;

        public static final int notification_content_margin_start = 2131165564;

        public static final int notification_large_icon_height = 2131165565;

        public static final int notification_large_icon_width = 2131165566;

        public static final int notification_main_column_padding_top = 2131165567;

        public static final int notification_media_narrow_margin = 2131165568;

        public static final int notification_right_icon_size = 2131165569;

        public static final int notification_right_side_padding_top = 2131165570;

        public static final int notification_small_icon_background_padding = 2131165571;

        public static final int notification_small_icon_size_as_large = 2131165572;

        public static final int notification_subtext_size = 2131165573;

        public static final int notification_top_pad = 2131165574;

        public static final int notification_top_pad_large_text = 2131165575;
    }

    public static final class drawable {
        private drawable() {}

        public static final int notification_action_background = 2131231392;

        public static final int notification_bg = 2131231393;

        public static final int notification_bg_low = 2131231394;

        public static final int notification_bg_low_normal = 2131231395;

        public static final int notification_bg_low_pressed = 2131231396;

        public static final int notification_bg_normal = 2131231397;

        public static final int notification_bg_normal_pressed = 2131231398;

        public static final int notification_icon_background = 2131231399;

        public static final int notification_template_icon_bg = 2131231400;

        public static final int notification_template_icon_low_bg = 2131231401;

        public static final int notification_tile_bg = 2131231402;

        public static final int notify_panel_notification_icon_bg = 2131231403;
    }

    public static final class id {
        private id() {}

        public static final int action0 = 2131296312;

        public static final int action_container = 2131296320;

        public static final int action_divider = 2131296322;

        public static final int action_image = 2131296323;

        public static final int action_text = 2131296329;

        public static final int actions = 2131296336;

        public static final int async = 2131296365;

        public static final int blocking = 2131296378;

        public static final int cancel_action = 2131296389;

        public static final int chronometer = 2131296407;

        public static final int end_padder = 2131296493;

        public static final int forever = 2131296545;

        public static final int icon = 2131296916;

        public static final int icon_group = 2131296917;

        public static final int info = 2131296930;

        public static final int italic = 2131296934;

        public static final int line1 = 2131296954;

        public static final int line3 = 2131296955;

        public static final int media_actions = 2131296982;

        public static final int normal = 2131297126;

        public static final int notification_background = 2131297127;

        public static final int notification_main_column = 2131297128;

        public static final int notification_main_column_container = 2131297129;

        public static final int right_icon = 2131297203;

        public static final int right_side = 2131297205;

        public static final int status_bar_latest_event_content = 2131297272;

        public static final int text = 2131297294;

        public static final int text2 = 2131297295;

        public static final int time = 2131297316;

        public static final int title = 2131297320;
    }

    public static final class integer {
        private integer() {}

        public static final int cancel_button_image_alpha = 2131361796;

        public static final int status_bar_notification_info_maxnum = 2131361812;
    }

    public static final class layout {
        private layout() {}

        public static final int notification_action = 2131493111;

        public static final int notification_action_tombstone = 2131493112;

        public static final int notification_media_action = 2131493113;

        public static final int notification_media_cancel_action = 2131493114;

        public static final int notification_template_big_media = 2131493115;

        public static final int notification_template_big_media_custom = 2131493116;

        public static final int notification_template_big_media_narrow = 2131493117;

        public static final int notification_template_big_media_narrow_custom = 2131493118;

        public static final int notification_template_custom_big = 2131493119;

        public static final int notification_template_icon_group = 2131493120;

        public static final int notification_template_lines_media = 2131493121;

        public static final int notification_template_media = 2131493122;

        public static final int notification_template_media_custom = 2131493123;

        public static final int notification_template_part_chronometer = 2131493124;

        public static final int notification_template_part_time = 2131493125;

        public static final int wx_pay_result = 2131493164;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131623983;

        public static final int status_bar_notification_info_overflow = 2131624816;
    }

    public static final class style {
        private style() {}

        public static final int TextAppearance_Compat_Notification = 2131689865;

        public static final int TextAppearance_Compat_Notification_Info = 2131689866;

        public static final int TextAppearance_Compat_Notification_Info_Media = 2131689867;

        public static final int TextAppearance_Compat_Notification_Line2 = 2131689868;

        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131689869;

        public static final int TextAppearance_Compat_Notification_Media = 2131689870;

        public static final int TextAppearance_Compat_Notification_Time = 2131689871;

        public static final int TextAppearance_Compat_Notification_Time_Media = 2131689872;

        public static final int TextAppearance_Compat_Notification_Title = 2131689873;

        public static final int TextAppearance_Compat_Notification_Title_Media = 2131689874;

        public static final int Widget_Compat_NotificationActionContainer = 2131690121;

        public static final int Widget_Compat_NotificationActionText = 2131690122;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] FontFamily = { 2130968971, 2130968972, 2130968973, 2130968974, 2130968975, 2130968976 };

        public static final int FontFamily_fontProviderAuthority = 0;

        public static final int FontFamily_fontProviderCerts = 1;

        public static final int FontFamily_fontProviderFetchStrategy = 2;

        public static final int FontFamily_fontProviderFetchTimeout = 3;

        public static final int FontFamily_fontProviderPackage = 4;

        public static final int FontFamily_fontProviderQuery = 5;

        public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130968969, 2130968977, 2130968978, 2130968979, 2130969522 };

        public static final int FontFamilyFont_android_font = 0;

        public static final int FontFamilyFont_android_fontStyle = 2;

        public static final int FontFamilyFont_android_fontVariationSettings = 4;

        public static final int FontFamilyFont_android_fontWeight = 1;

        public static final int FontFamilyFont_android_ttcIndex = 3;

        public static final int FontFamilyFont_font = 5;

        public static final int FontFamilyFont_fontStyle = 6;

        public static final int FontFamilyFont_fontVariationSettings = 7;

        public static final int FontFamilyFont_fontWeight = 8;

        public static final int FontFamilyFont_ttcIndex = 9;
    }
}
