/*
 * Constants for plugin install and update event results. Four string constants name the code,
 * type, action and message entries. TYPE_INSTALL and TYPE_UPDATE give the event type, and the
 * CODE_ values give the outcome. Every int value here is distinct.
 */
package com.eldanex.gamesdk.constants;

public class WLEventConstants {


    /**
     * 回调结果的code
     */
    public static final String CODE = "wlcg_event_code";

    /**
     * 回调结果的type类型
     */
    public static final String TYPE = "wlcg_event_type";

    /**
     * code没有特殊的情况Action
     */
    public static final String ACTION = "wlcg_event_action";

    /**
     * 回调结果的成功或者失败msg
     */
    public static final String MSG = "wlcg_event_info";

    /**
     * 更新操作code
     */
    @Deprecated
    public static final String UPDATE_BY_SDKUSER = "update_by_sdkuser";


    /**
     * 安装回调
     */
    public static final int TYPE_INSTALL = 100;

    /**
     * 安装成功
     */
    public static final int CODE_INSTALL_SUCCESS = 110;

    /**
     * 安装失败
     */
    public static final int CODE_INSTALL_FAIL = 120;

    /**
     * 安装失败,且需要重新安装
     */
    public static final int CODE_INSTALL_FAIL_RETRY = 121;

    /**
     * 下载安装远程新的插件
     */
    public static final int CODE_DOWNLOAD_REMOTE_PLUGIN = 122;


    /**
     * 更新回调
     */
    public static final int TYPE_UPDATE = 200;

    /**
     * 更新成功
     */
    public static final int CODE_UPDATE_SUCCESS = 210;

    /**
     * 更新失败
     */
    public static final int CODE_UPDATE_FAIL = 220;

    /**
     * 没有比当前版本更新，插件不会更新
     */
    public static final int CODE_UPDATE_SKIPED = 225;


    /**
     * 221 sits among the 22x update failures, between CODE_UPDATE_FAIL (220) and
     * CODE_UPDATE_SKIPED (225).
     */
    public static final int CODE_UPDATE_FAIL_SELF = 221;

    /**
     * The patch group uses 260 and 270. The TRYWHOLE variants extend 270 to 271, 272 and 273.
     */
    public static final int CODE_UPDATE_WITHPATCH_SUCCESS = 260;
    public static final int CODE_UPDATE_WITHPATCH_FAIL = 270;
    public static final int CODE_UPDATE_WITHPATCH_FAIL_TRYWHOLE = 271;
    public static final int CODE_UPDATE_WITHPATCH_FAIL_TRYWHOLE_SUCCESS = 272;
    public static final int CODE_UPDATE_WITHPATCH_FAIL_TRYWHOLE_FAIL = 273;

    public static final int CODE_UPDATE_RESET_SUCCESS = 233;
    public static final int CODE_UPDATE_RESET_FAIL = 234;

    /**
     * 错误
     */
    public static final int CODE_NOT_CALL_SDKINIT = 6020;
    /**
     * 6020 and 6021 lie outside the 1xx and 2xx ranges of the install and update codes.
     */
    public static final int CODE_GAMEPLUGIN_APPLICATION_ISNULL = 6021;


    /**
     * 300 differs from both type values (100, 200) and from every code above.
     */
    public static final int CODE_REPORT_PLUGIN_UPDATE_EVENT = 300;

}
