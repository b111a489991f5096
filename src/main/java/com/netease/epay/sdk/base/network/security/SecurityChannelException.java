/*
 * Carries a channel error code alongside the message of a ProtocolException, so security channel
 * failures surface as protocol-level IO errors.
 */
package com.netease.epay.sdk.base.network.security;

import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;

import java.net.ProtocolException;

public class SecurityChannelException extends ProtocolException {


    private String code;

    public SecurityChannelException() {
    }

    /**
     * Each coded exception is also reported when it is built: a record tagged with FUN_NAME, the
     * message and the code is passed to PacManHelper.eat.
     */
    public SecurityChannelException(String code, String message) {
        super(message);
        this.code = code;
        PacManHelper.eat(new SWBuilder().action(SecurityChannelUtil.FUN_NAME).errorDes(message).errorCode(code).build());
    }

    public String getCode() {
        return code;
    }

}
