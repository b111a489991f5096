package com.eldanex.bridge.entity;

public class CallSystemActionEntity {


    /**
     * action : 不可为空
     * info : 打电话 为电话号码
     * info : 发短信 为json串
     * info : 跳转链接为 包名或者 完整url地址
     */

    public CallSystemActionEnum action;
    public String info;


    /**
     * Returns null if no action was set; unlike getInfo, no default is applied.
     */
    public CallSystemActionEnum getCallSystemActionEnum() {
        return action;
    }

    public String getInfo() {
        return info ==null ? "" : info;
    }

    public void setCallSystemActionEnum(CallSystemActionEnum action) {
        this.action = action;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
