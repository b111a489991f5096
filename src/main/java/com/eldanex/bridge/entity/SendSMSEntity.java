/*
 * Holds a phone number and message body for a text message; both getters return an empty string
 * for null.
 */
package com.eldanex.bridge.entity;

public class SendSMSEntity {

    /**
     * phoneNum :
     * body :
     */

    public String phoneNum;
    public String body;

    public String getBody() {
        return body == null ? "" : body;
    }

    public String getPhoneNum() {
        return phoneNum == null ? "" : phoneNum;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }
}
