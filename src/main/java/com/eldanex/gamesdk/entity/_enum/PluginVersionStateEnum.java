/*
 * Two plugin version states, CLOSE and OPEN, with integer codes 0 and 1.
 */
package com.eldanex.gamesdk.entity._enum;

public enum PluginVersionStateEnum {
    CLOSE(0),
    OPEN(1);

    public int value = 0;

    PluginVersionStateEnum(int value) {
        this.value = value;
    }

}
