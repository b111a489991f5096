/*
 * Names the operations a generic method call accepts, each with a readable description and an
 * integer type code.
 */
package com.eldanex.bridge.entity;

public enum GenericMethodEnum {

    /**
     * 初始化超分
     **/
    initSR("初始化超分",0x0),

    /**
     * 开启/关闭超分
     **/
    openSR("开启/关闭超分",0x0),

    /**
     * 设置云端输入法高度占比
     **/
    setCloudImeHeightRatio("设置云端输入法高度占比",0x0),

    /**
     * 本地输入法EditorAction值发给云端
     **/
    sendActionId2CloudIme("本地输入法EditorAction值发给云端",0x0),

    /**
     * 关闭云端输入法
     **/
    closeCloudIme("关闭云端输入法",0x0),

    /**
     * sdk是否监听本地输入法高度等，默认不监听
     **/
    sdkListenIme("sdk是否监听本地输入法高度等，默认不监听",0x0),

    /**
     * 设置游戏画面是否自适应当前屏幕分辨率，默认false
     */
    gameScreenAdaptation("设置游戏画面是否自适应当前屏幕分辨率，默认false",0x01),

    /**
     * 设置连接的超时时间
     */
    connectTimeout("设置连接的超时时间",0x01),

    /**
     * 设置上行文件最大长度
     */
    setSendMaxFileSize("设置上行文件最大长度",0x0);

    /**
     * 描述
     */
    public final String desc;
    /**
     * 类型
     */
    public final int type;

    GenericMethodEnum(String desc ,int type) {
        this.desc = desc;
        this.type = type;
    }

    /**
     * Every constant passes a non-null description, so the empty fallback is not reached for these
     * constants.
     */
    public String getDesc() {
        return desc == null ? "" : desc;
    }

    /**
     * 0x01 for gameScreenAdaptation and connectTimeout, 0x0 for every other constant.
     */
    public int getType() {
        return type;
    }
}
