/*
 * Persisted downgrade flag with its own preference key; the flag changes only through updateRecord
 * calls.
 */
package com.netease.epay.sdk.base.regegate.crypto;

public class ExceptionRelegateStrategy extends SpBaseStrategy {

    public static final ExceptionRelegateStrategy ins = new ExceptionRelegateStrategy();

    private ExceptionRelegateStrategy() {
    }

    @Override
    protected String getSpKey() {
        return "NATIVE_CRYPTO_EXCEPTIONandroid7.8.2";
    }
}
