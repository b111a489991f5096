/*
 * Persisted downgrade flag under its own preference key; it is not among the strategies
 * RelegateManager loads.
 */
package com.netease.epay.sdk.base.regegate.crypto;

public class UnexpectedRelegateStrategy extends SpBaseStrategy {

    public static final UnexpectedRelegateStrategy ins = new UnexpectedRelegateStrategy();

    private UnexpectedRelegateStrategy() {

    }

    @Override
    protected String getSpKey() {
        return "NATIVE_CRYPTO_UNEXPECTEDandroid7.8.2";
    }
}
