/*
 * Plugin update modes, each with an integer code from 0 to 4 and a short Chinese description.
 */
package com.eldanex.gamesdk.entity._enum;

public enum PluginUpdateTypeEnum {
    NONE(0, "无"), PATCH_UPDATE(1, "补丁模式更新插件"), WHOLE_UPDATE(2, "整包模式更新插件"), RESET2BASEVERSION(3, "回滚到最初版本"), WHOLE_UPDATE2(4, "补丁模式更新插件失败后尝试整包更新模式");

    public int value = 0;
    public String explain = null;

    PluginUpdateTypeEnum(int value, String explain) {
        this.value = value;
        this.explain = explain;
    }


    /**
     * Prints the code and the description, for example value=2 for WHOLE_UPDATE.
     */
    @Override
    public String toString() {
        return "PluginUpdateTypeEnum{" +
                "value=" + value +
                ", explain='" + explain + '\'' +
                '}';
    }
}
