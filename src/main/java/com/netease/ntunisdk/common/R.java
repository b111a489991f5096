package com.netease.ntunisdk.common;

public final class R {
    public static final class array {
        public static final int unisdk_country_codes = 2130903046;
    }

    public static final class bool {
        public static final int unisdk__config_landscape = 2131034119;
        public static final int unisdk_common_isTablet = 2131034120;
    }

    public static final class color {
        public static final int unisdk__anti_addiction_font_13 = 2131100054;
        public static final int unisdk__anti_addiction_font_15 = 2131100055;
        public static final int unisdk__font_h15 = 2131100056;
        public static final int unisdk__font_h15_pressed = 2131100057;
        public static final int unisdk__font_h16 = 2131100058;
        public static final int unisdk__transparent = 2131100059;
        public static final int unisdk_alert_dialog__selector_font_h15 = 2131100060;
    }

    public static final class dimen {
        public static final int unisdk__anti_addiction_dialog_width = 2131165613;
        public static final int unisdk__anti_addiction_font_13 = 2131165614;
        public static final int unisdk__anti_addiction_font_15 = 2131165615;
        public static final int unisdk__btn_02_height = 2131165616;
        public static final int unisdk__btn_02_width = 2131165617;
        public static final int unisdk__dialog_content_max_height = 2131165618;
        public static final int unisdk__font_h15 = 2131165619;
        public static final int unisdk__font_h16 = 2131165620;
        public static final int unisdk__shadow_btn_02_landscape_height = 2131165621;
        public static final int unisdk__space_10 = 2131165622;
        public static final int unisdk__space_15 = 2131165623;
        public static final int unisdk__space_20 = 2131165624;
        public static final int unisdk__space_5 = 2131165625;
        public static final int unisdk__space_53 = 2131165626;
        public static final int unisdk__space_6 = 2131165627;
        public static final int unisdk__space_9 = 2131165628;
        public static final int unisdk__window_inner_02_height = 2131165629;
        public static final int unisdk__window_inner_02_width = 2131165630;
    }

    public static final class drawable {
        public static final int unisdk_alert_dialog__img_bg = 2131231435;
        public static final int unisdk_alert_dialog__negative_btn = 2131231436;
        public static final int unisdk_alert_dialog__negative_btn_normal = 2131231437;
        public static final int unisdk_alert_dialog__negative_btn_pressed = 2131231438;
        public static final int unisdk_alert_dialog__positive_btn = 2131231439;
        public static final int unisdk_alert_dialog__positive_btn_normal = 2131231440;
        public static final int unisdk_alert_dialog__positive_btn_pressed = 2131231441;
        public static final int unisdk_webview_close = 2131231442;
    }

    public static final class id {
        public static final int progressBar1 = 2131297171;
        public static final int unisdk__alert_btn_divider = 2131297360;
        public static final int unisdk__alert_dialog_footer = 2131297361;
        public static final int unisdk__alert_dialog_selector = 2131297362;
        public static final int unisdk__alert_message = 2131297363;
        public static final int unisdk__alert_negative = 2131297364;
        public static final int unisdk__alert_positive = 2131297365;
        public static final int unisdk__alert_title = 2131297366;
    }

    public static final class layout {
        public static final int unisdk_alert_dialog_view = 2131493158;
        public static final int unisdk_login_loading_progressdialog = 2131493159;
        public static final int unisdk_webview_progressdialog = 2131493160;
    }

    public static final class string {
        public static final int export_ef_alert_cancel = 2131624213;
        public static final int export_ef_alert_confirm = 2131624214;
        public static final int export_ef_alert_message = 2131624215;
        public static final int export_ef_alert_title = 2131624216;
        public static final int unisdk_alert_dialog_info = 2131624825;
        public static final int unisdk_alert_dialog_positive = 2131624826;
        public static final int unisdk_alert_dialog_tips = 2131624827;
    }

    public static final class style {
        public static final int UniAlertDialog = 2131690033;
        public static final int UniAlertDialog_AlertDialog = 2131690046;
        public static final int UniAlertDialog_AntiAddiction = 2131690034;
        public static final int UniAlertDialog_AntiAddiction_FontTheme = 2131690035;
        public static final int UniAlertDialog_AntiAddiction_FontTheme_H13 = 2131690036;
        public static final int UniAlertDialog_AntiAddiction_FontTheme_H15 = 2131690037;
        public static final int UniAlertDialog_FontTheme = 2131690038;
        public static final int UniAlertDialog_FontTheme_H15 = 2131690039;
        public static final int UniAlertDialog_FontTheme_H16 = 2131690040;
        public static final int UniAlertDialog_Shadow = 2131690041;
        public static final int UniAlertDialog_Shadow_02 = 2131690042;
        public static final int UniAlertDialog_Window = 2131690043;
        public static final int UniAlertDialog_Window_02 = 2131690044;
        public static final int UniAlertDialog_Window_02_Dialog = 2131690045;
        public static final int unisdk_webview_dialog = 2131690253;
    }
}
