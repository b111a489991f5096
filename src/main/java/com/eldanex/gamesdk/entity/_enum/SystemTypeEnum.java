/*
 * Operating system types paired with the string codes "1" and "2".
 */
package com.eldanex.gamesdk.entity._enum;

public enum SystemTypeEnum {
    ANDROID("1"), iOS("2");

    public String value = null;

    SystemTypeEnum(String value) {
        this.value = value;
    }
}
