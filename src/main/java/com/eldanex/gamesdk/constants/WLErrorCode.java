/*
 * Integer error codes for plugin install, initialization, update and patch failures. Every value
 * is distinct, so a code alone identifies its cause. Most are negative and grouped by hundreds or
 * thousands. The 101 to 108 group is positive.
 */
package com.eldanex.gamesdk.constants;

public class WLErrorCode {
    public static final int ERROR_UNKNOW = -1000; //未知错误
    public static final int ERROR_NO_NETWORK = -1010; //download or install 网络异常
    /**
     * Lines are not sorted by value: -1012 is listed before ERROR_CREATE_DIR_FAIL at -1011.
     */
    public static final int ERROR_AVAILABLE_SPACE_NOT_ENOUGH = -1012; //本地可用空间不够
    public static final int ERROR_CREATE_DIR_FAIL = -1011; //创建本地路径失败
    /**
     * For the APK, so library and dex steps, an install code and its update-prepare code share a
     * last digit (-100/-200, -101/-201, -102/-202). The package pair does not (-104/-203).
     */
    public static final int ERROR_INSTALL_APK_FAIL = -100; //插件安装失败
    public static final int ERROR_UPDATE_PREPARE_APK_FAIL = -200; //准备更新阶段生成完整apk失败
    public static final int ERROR_INSTALL_SO_LIB_FAIL = -101; //插件so库安装异常
    public static final int ERROR_UPDATE_PREPARE_SO_LIB_FAIL = -201; //更新插件准备阶段生成so库异常
    public static final int ERROR_INSTALL_DEX_FAIL = -102; //插件dex安装异常
    public static final int ERROR_UPDATE_PREPARE_DEX_FAIL = -202; //更新插件准备阶段生成dex异常
    public static final int ERROR_INSTALL_CONTEXT_FAIL = -103; //插件Context安装异常
    public static final int ERROR_INSTALL_PACKAGE_INFO_FAIL = -104; //插件PackageInfo安装异常
    public static final int ERROR_UPDATE_PREPARE_PACKAGE_FAIL = -203; //更新插件准备阶段 package 异常
    public static final int ERROR_INSTALL_APPLICATION_FAIL = -105; //插件Application安装异常
    public static final int ERROR_INSTALL_REMOTE_FAIL = -106; //远程插件安装异常
    public static final int ERROR_INSTALL_LOADED_APK = -107; //插件install loadedapk 异常
    public static final int ERROR_INTSALL_WITH_REMOTE_PLUGIN = -1021; //安装插件、更新插件时，已经有远程插件在使用

    public static final int ERROR_INIT_FAIL = -300; //初始化失败
    public static final int ERROR_CAN_NOT_FIND_PLUGIN = -301; //没有发现plugin
    public static final int ERROR_INSTALL_GET_GAMESERVICE = -1020; // 安装插件时获取GameSDKService为空


    /**
     * The positive group leaves 106 unused. It is listed as 101, 104, 102, 103, 105, 107, 108
     * rather than in numeric order.
     */
    public static final int ERROR_UPDATE_BY_PLUGIN_VERSION_IS_LESS_CURRENT = 101; //更新文件携带的版本是否小于当前版本
    public static final int ERROR_UPGRADE_VERSION = 104; //更新跳版升级

    public static final int ERROR_CHECK_UPDATE = 102; //更新时使用bspatch合并出新版本插件的md5与更新包的md5不一致
    public static final int ERROR_CHECK_MD5 = 103; //插件安装时安装包的md5与更新包的md5不一致
    public static final int ERROR_SET_NEW_VERSION = 105; //设置新版本号失败
    public static final int ERROR_DOWNLOAD_FILE = 107; //下载补丁包或者whole文件失败
    public static final int ERROR_ACCESS_OSS = 108; // 通过OSS加速器下载文件失败

    /**
     * The -300x group skips -3003.
     */
    public static final int ERROR_UPDATE_DO_NOT_HAS_THIS_PLUGIN = -3001; //更新包的统计中，没有这个插件
    public static final int ERROR_UPDATE_NEWPLUGINFILE_NOT_ACCESSABLE = -3002; //新插件路径不可用
    public static final int ERROR_UPDATE_PLUGIN_NAME_NOT_MATCH = -3004; //更新下来的插件名字与输入的名字不匹配
    public static final int ERROR_UPDATE_GET_PLUGINFILE_PLUGINNAME_FAIL = -3005; //从新插件文件中获取不到名字
    public static final int ERROR_UPDATE_AVAILABLE_SPACE_NOT_ENOUGH = -3006; //升级包过大，空间不够

    /**
     * The -31xx group runs from -3101 to -3104 in steps of one, with ERROR_UPDATE_PATCH_UNKNOW
     * apart at -3120.
     */
    public static final int ERROR_UPDATE_OLDPLUGIN_NOT_ACCESSABLE = -3101; //本地旧文件不可用
    public static final int ERROR_UPDATE_PATCHFILE_NOT_ACCESSABLE = -3102; //本地补丁包不可用
    public static final int ERROR_UPDATE_PATCHFILE_CHECKMD5 = -3103; //本地补丁包MD5不匹配
    public static final int ERROR_UPDATE_GENERATE_FILE = -3104; //使用bspatch算法生产新文件失败

    public static final int ERROR_UPDATE_PATCH_UNKNOW = -3120; //增量升级时未知错误

    public static final int ERROR_FILE_NOT_ACCESSABLE = -1016;//文件不可用

    /**
     * Together with ERROR_FILE_NOT_ACCESSABLE, these fill -1013 to -1016. With the codes above,
     * the -10xx values are -1000, -1010 to -1016, -1020 and -1021.
     */
    public static final int ERROR_REMOTEPLUGIN_VERITY_FAIL = -1013;
    public static final int ERROR_REMOTEPLUGIN_ISNULL = -1014;
    public static final int ERROR_REMOTEPLUGIN_NOTOPEN = -1015;

}
