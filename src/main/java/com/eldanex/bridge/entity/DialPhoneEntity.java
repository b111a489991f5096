/*
 * Holds a phone number to dial; the getter yields an empty string when unset.
 */
package com.eldanex.bridge.entity;

public class DialPhoneEntity {

    public String phoneNum;


    public String getPhoneNum() {
        return phoneNum ==null ? "" : phoneNum;
    }


    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }
}
