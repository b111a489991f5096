/*
 * Carries an email request: a type, recipient, copy and blind-copy address arrays, body text and
 * subject.
 */
package com.eldanex.bridge.entity;

public class SendEmail2Entity {
    /**
     * type :
     * email : [].
     * text :
     * subject :
     * emailCC : [].
     * emailBCC : [].
     */
    public String type;
    /**
     * Each array setter stores the caller's array by reference, so later changes by the caller
     * show through here.
     */
    public String [] email;
    public String text;
    public String subject;
    public String [] emailCC;
    public String [] emailBCC;

    /**
     * Array getters return the stored array itself, possibly null, while the string getters
     * replace null with an empty string.
     */
    public String[] getEmail() {
        return email;
    }

    public String[] getEmailBCC() {
        return emailBCC;
    }

    public String[] getEmailCC() {
        return emailCC;
    }

    public String getSubject() {
        return subject == null ? "" : subject;
    }

    public String getText() {
        return text == null ? "" : text;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public void setEmail(String[] email) {
        this.email = email;
    }

    public void setEmailBCC(String[] emailBCC) {
        this.emailBCC = emailBCC;
    }

    public void setEmailCC(String[] emailCC) {
        this.emailCC = emailCC;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(String type) {
        this.type = type;
    }
}
