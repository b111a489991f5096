package com.netease.ntunisdk.modules.permission;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static final int netease_permissionkit_sdk__pe_1 = 0x7f06027a;
        public static final int netease_permissionkit_sdk__pe_2 = 0x7f06027b;
        public static final int netease_permissionkit_sdk__pe_3 = 0x7f06027c;
        public static final int netease_permissionkit_sdk__pe_5 = 0x7f06027d;
    }

    public static final class dimen {
        private dimen() {}

        public static final int netease_permissionkit_sdk__height_15 = 0x7f07039e;
        public static final int netease_permissionkit_sdk__height_35 = 0x7f07039f;
        public static final int netease_permissionkit_sdk__margin_15 = 0x7f0703a0;
        public static final int netease_permissionkit_sdk__margin_20 = 0x7f0703a1;
        public static final int netease_permissionkit_sdk__margin_minus_2 = 0x7f0703a2;
        public static final int netease_permissionkit_sdk__margin_minus_7 = 0x7f0703a3;
        public static final int netease_permissionkit_sdk__padding_5 = 0x7f0703a4;
        public static final int netease_permissionkit_sdk__text_12 = 0x7f0703a5;
        public static final int netease_permissionkit_sdk__text_15 = 0x7f0703a6;
        public static final int netease_permissionkit_sdk__width_1 = 0x7f0703a7;
        public static final int netease_permissionkit_sdk__width_280 = 0x7f0703a8;
    }

    public static final class drawable {
        private drawable() {}

        public static final int netease_permissionkit_sdk__dialog_ui_left_btn = 0x7f0804b9;
        public static final int netease_permissionkit_sdk__dialog_ui_right_btn = 0x7f0804ba;
        /**  权限公共按钮，正常  */
        public static final int netease_permissionkit_sdk__permission_btn_01_normal = 0x7f0804cc;
        /**  权限公共按钮，按下  */
        public static final int netease_permissionkit_sdk__permission_btn_01_pressed = 0x7f0804cd;
        /**  权限公共按钮，正常  */
        public static final int netease_permissionkit_sdk__permission_btn_02_normal = 0x7f0804ce;
        /**  权限公共按钮，按下  */
        public static final int netease_permissionkit_sdk__permission_btn_02_pressed = 0x7f0804cf;
        public static final int netease_permissionkit_sdk__permission_line = 0x7f0804d0;
        public static final int netease_permissionkit_sdk__permission_popup_bg = 0x7f0804d2;
        public static final int netease_permissionkit_sdk__toast_background = 0x7f0804d1;
    }

    public static final class id {
        private id() {}

        public static final int dialog_ui_btn_2 = 0x7f0907ba;
        public static final int netease_permissionkit_sdk__content = 0x7f0907be;
        public static final int netease_permissionkit_sdk__dialog_ui_btn_negative = 0x7f0907bf;
        public static final int netease_permissionkit_sdk__dialog_ui_btn_positive = 0x7f0907c0;
        public static final int netease_permissionkit_sdk__dialog_ui_button_bg = 0x7f0907c1;
        public static final int netease_permissionkit_sdk__dialog_ui_button_rl = 0x7f0907c2;
        /**  checkbox  */
        public static final int netease_permissionkit_sdk__dialog_ui_cb = 0x7f0907c3;
        /**  checkbox tv  */
        public static final int netease_permissionkit_sdk__dialog_ui_cb_tv = 0x7f0907c4;
        /**  dialog rl  */
        public static final int netease_permissionkit_sdk__dialog_ui_rl = 0x7f0907c5;
        /**  父布局  */
        public static final int netease_permissionkit_sdk__dialog_ui_rootview = 0x7f0907c6;
        public static final int netease_permissionkit_sdk__divide_line = 0x7f0907c7;
        public static final int netease_permissionkit_sdk__toast_content = 0x7f0907c8;
        public static final int permission_02_selector = 0x7f0907cb;
        public static final int permission_btn_01_pressed = 0x7f0907cc;
        public static final int permission_btn_02_normal = 0x7f0907cd;
        public static final int permission_btn_02_pressed = 0x7f0907ce;
    }

    public static final class layout {
        private layout() {}

        public static final int netease_permissionkit_sdk__dialog_ui = 0x7f0c024d;
        public static final int netease_permissionkit_sdk__toast_layout = 0x7f0c024e;
    }

    public static final class string {
        private string() {}

        public static final int netease_permissionkit_sdk__cancel = 0x7f0e0680;
        public static final int netease_permissionkit_sdk__continue = 0x7f0e0681;
        public static final int netease_permissionkit_sdk__goto_settings = 0x7f0e0682;
        public static final int netease_permissionkit_sdk__goto_settings_tip = 0x7f0e0683;
        public static final int netease_permissionkit_sdk__refuse_tip = 0x7f0e0684;
    }
}
