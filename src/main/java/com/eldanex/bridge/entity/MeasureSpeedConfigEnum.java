/*
 * Speed-test modes: ping and bandwidth, ping only, or bandwidth only, coded 0, 1 and 2.
 */
package com.eldanex.bridge.entity;

public enum  MeasureSpeedConfigEnum {

    ALL("调用测速接口时ping值跟带宽都进行测试" , 0),
    ONLY_PING("调用测速接口时只测ping值",1),
    ONLY_BANDWIDTH("调用测速接口时只测网络带宽",2)
    ;
    public String  str;
    public int  number;

    MeasureSpeedConfigEnum(String str, int number) {
        this.str = str;
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public String getStr() {
        return str;
    }

    /**
     * Returns the constant's name, such as ONLY_PING, not its description or number.
     */
    @Override
    public String toString() {
        return this.name();
    }

}
