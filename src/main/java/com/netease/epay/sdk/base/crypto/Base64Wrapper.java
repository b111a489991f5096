/*
 * Base64-encodes or decodes with SdkBase64 and returns that result unchanged, after handing the
 * input, a method tag and the result to CryptoProxy for an optional background cross-check.
 */
package com.netease.epay.sdk.base.crypto;

import com.netease.epay.sdk.base.util.SdkBase64;

public class Base64Wrapper {

    public static String encode(byte[] data) {
        String result = SdkBase64.encode(data);
        CryptoProxy.getProxy().verifyCryptoMethod(data, CryptoMethod.CRYPTO_BASE64ENCODE_METHOD, result);
        return result;
    }

    public static byte[] decode(String base64Str) {
        byte[] result = SdkBase64.decode(base64Str);
        CryptoProxy.getProxy().verifyCryptoMethod(base64Str, CryptoMethod.CRYPTO_BASE64DECODE_METHOD, result);
        return result;
    }
}
