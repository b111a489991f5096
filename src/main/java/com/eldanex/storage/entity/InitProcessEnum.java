/*
 * Lists the SDK init-process modes, each with the integer code read from the host's
 * WLSDK_INIT_PROCESS_TYPE meta-data and a readable explanation.
 */
package com.eldanex.storage.entity;

public enum InitProcessEnum {

    /**只能运行在主进程*/
    Only_Init_Main_Process(0,"只能运行在主进程"),

    /**只能运行在指定进程*/
    Only_Init_Designate_Process(1,"只能运行在指定进程"),

    /**可以运行在多进程*/
    Init_Multi_Process(2,"可以运行在多进程");

    /**
     * Searches the constants by code. Any code outside 0 to 2, such as -1, falls back to
     * Only_Init_Main_Process rather than null.
     */
    public static InitProcessEnum create(int _value){
        InitProcessEnum[] _enums = InitProcessEnum.values();
        for (int i = 0; i < _enums.length; i++) {
            if (_enums[i].value == _value){
                return _enums[i];
            }
        }
        return Only_Init_Main_Process;
    }

    public int value;
    public String explain;

    InitProcessEnum(int value, String explain) {
        this.value = value;
        this.explain = explain;
    }

    @Override
    public String toString() {
        return "InitProcessEnum{" +
                "value='" + value + '\'' +
                ", explain='" + explain + '\'' +
                '}';
    }
}
