/*
 * Kinds of system action: dialling, texting, and two email variants.
 */
package com.eldanex.bridge.entity;

public enum  CallSystemActionEnum {
    /**
     * 打电话
     */
    dial_phone,
    /**
     * 发短信
     */
    send_sms,
    /**
     * 发送邮件1
     */
    send_email,
    /**
     * 发送邮件2
     */
    send_email2;
}
