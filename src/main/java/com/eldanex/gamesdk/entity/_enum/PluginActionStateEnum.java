/*
 * Action outcome states, each paired with a fixed integer code from 0 to 2.
 */
package com.eldanex.gamesdk.entity._enum;

public enum PluginActionStateEnum {

    NONE(0), SUCCESS(1), FAIL(2);

    public int value = 0;

    PluginActionStateEnum(int value) {
        this.value = value;
    }
}
