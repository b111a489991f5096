/*
 * Callback receiving either a result string or an error code and message.
 */
package com.eldanex.bridge.listener;

public interface ResutCallBackListener {

    public void error(int errorCode, String errorMsg);
    public void succes(String result);
}
