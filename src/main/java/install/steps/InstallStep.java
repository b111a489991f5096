package install.steps;

/**
 * Declaration order fixes ordinal() and compareTo, so reordering changes anything that relies on
 * them.
 */
public enum InstallStep {

    /**
     * 安装失败
     */
    INSTALL_FAIL,

    /**
     * 初始空白状态
     */
    INSTALL_NOP,

    INSTALL_PRE_INIT,

    INSTALL_APK,

    INSTALL_PACKAGE_INFO,

    /**
     * 初始化LoadedApk
     */
    INSTALL_LOADED_APK,

    /**
     * 解压SO 文件
     */
    INSTALL_SO,

    /**
     * 准备好 dex 文件
     */
    INSTALL_DEX,

    /**
     * 初始化 Context
     */
    INSTALL_CONTEXT,

    /**
     * 初始化 Application
     */
    INSTALL_APPLICATION,

    /**
     * 安装完成
     */
    INSTALL_COMPLETE
}
