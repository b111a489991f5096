/*
 * Bundles the options passed when a game is started: an SDK message, online user id,
 * control-client and verification flags, channel encryption and transport type.
 */
package com.eldanex.bridge.entity;

/**
 * 启动游戏的实体类
 */
public class StartGameEntity {

    public String sdkMsg;
    /**
     * Starts as an empty string, but setOnlineUserId accepts null, which getOnlineUserId turns
     * back into an empty string.
     */
    public String onlineUserId = "";
    public boolean isControlClient = false;//是否是中控模式
    public boolean openVerification = false; //是否校验参数 true:校验
    /**
     * Encryption is on by default, while the other two flags start off.
     */
    public boolean openChannelEncrypt = true; //是否进行回传数据的加密 true:加密
    /**
     * Defaults to UDP; getConnectType returns the field as is, so a null set here comes back as
     * null.
     */
    public  ConnectTypeEnum connectType = ConnectTypeEnum.UDP;
    public StartGameEntity() {
    }

    @Override
    public String toString() {
        // Labels onlineUserId as userId and prints raw fields, so null shows as "null" rather than
        // the empty string the getters give.
        return "StartGameEntity{" + "sdkMsg='" + sdkMsg + '\'' + ", userId='" + onlineUserId + '\'' + ", isControlClient=" + isControlClient + ", openVerification=" + openVerification + ", openChannelEncrypt=" + openChannelEncrypt + ", connectType=" + connectType + '}';
    }

    public ConnectTypeEnum getConnectType() {
        return connectType;
    }

    public String getOnlineUserId() {
        return onlineUserId == null ? "" : onlineUserId;
    }

    public String getSdkMsg() {
        return sdkMsg == null ? "" : sdkMsg;
    }

    public boolean isControlClient() {
        return isControlClient;
    }

    public boolean isOpenChannelEncrypt() {
        return openChannelEncrypt;
    }

    public boolean isOpenVerification() {
        return openVerification;
    }

    public void setConnectType(ConnectTypeEnum connectType) {
        this.connectType = connectType;
    }

    public void setControlClient(boolean controlClient) {
        isControlClient = controlClient;
    }

    public void setOnlineUserId(String onlineUserId) {
        this.onlineUserId = onlineUserId;
    }

    public void setOpenChannelEncrypt(boolean openChannelEncrypt) {
        this.openChannelEncrypt = openChannelEncrypt;
    }

    public void setOpenVerification(boolean openVerification) {
        this.openVerification = openVerification;
    }

    public void setSdkMsg(String sdkMsg) {
        this.sdkMsg = sdkMsg;
    }
}
