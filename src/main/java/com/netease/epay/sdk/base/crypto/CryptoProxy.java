/*
 * Cross-checks results that callers already computed by recomputing them with the Crypto library
 * on a background thread. verifyCryptoMethod posts the caller's inputs, CryptoMethod tag and
 * result only for matching app ids and while RelegateManager allows it, starting a HandlerThread
 * on first use. handleCryptoMessage recomputes and compares the result, logs the outcome, and
 * uploads a report on a mismatch or exception; exceptions are also recorded for
 * ExceptionRelegateStrategy. The singleton, thread and handler are guarded by the
 * CryptoProxy.class lock, and quit clears all three.
 */
package com.netease.epay.sdk.base.crypto;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.netease.epay.brick.crypto.Crypto;
import com.netease.epay.brick.crypto.CryptoFactor;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.regegate.RelegateManager;
import com.netease.epay.sdk.base.regegate.crypto.ExceptionRelegateStrategy;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.datac.soldier.Watch;

public class CryptoProxy {

    private static final String TAG = "crypto-proxy";
    private static final String ACITON = "EpayCryptoMonitor";
    private static final String TMP_ERROR_CODE = "FC9900";
    private static CryptoProxy porxy;
    private HandlerThread proxyThead;
    private Handler proxyHandler;

    private CryptoProxy() {
    }

    /**
     * Lazily creates the single instance, checking again inside the class lock so that concurrent
     * first calls build only one; after quit, the next call builds a fresh one.
     */
    public static CryptoProxy getProxy() {
        if (porxy == null) {
            synchronized (CryptoProxy.class) {
                if (porxy == null) {
                    porxy = new CryptoProxy();
                }
            }
        }
        return porxy;
    }

    /**
     * True only when BaseData.appId equals one fixed id or starts with one fixed prefix; a null
     * appId gives false, so nothing is checked.
     */
    private boolean isTargetApp() {
        return BaseData.appId != null && ("com.netease.epay".equals(BaseData.appId) || BaseData.appId.startsWith("com.netease.epaysdk"));
    }

    /**
     * Stops the worker looper and drops the handler and instance under the same lock
     * verifyCryptoMethod uses; HandlerThread.quit discards any messages still queued.
     */
    public void quit() {
        synchronized (CryptoProxy.class) {
            if (proxyThead != null && proxyThead.isAlive()) {
                proxyThead.quit();
                proxyThead = null;
            }
            proxyHandler = null;
            porxy = null;
        }
        log(TAG, "======================ProxyThead Quit=======================");
    }

    /**
     * Expects params laid out with the inputs first, then the CryptoMethod, then the caller's
     * result, e.g. (data, CRYPTO_BASE64ENCODE_METHOD, result) or (text, factor,
     * CRYPTO_ENCODEPWD_METHOD, result).
     */
    public void verifyCryptoMethod(Object... params) {
        synchronized (CryptoProxy.class) {
            if (isTargetApp() && !RelegateManager.ins.isCryptoNeedRelegate()) {
                // The worker thread and handler are created on the first check after construction
                // or quit, and are reused for every later check.
                if (proxyHandler == null) {
                    log(TAG, "======================ProxyThead Start=======================");
                    proxyThead = new HandlerThread("CryptoProxyThread");
                    proxyThead.start();
                    proxyHandler = new Handler(proxyThead.getLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            handleCryptoMessage(msg);
                        }
                    };
                }
                Message message = Message.obtain();
                // The whole varargs array travels as one object; the check runs later on the
                // worker thread, so the caller never waits for it.
                message.obj = params;
                proxyHandler.sendMessage(message);
            }
        }
    }

    private void handleCryptoMessage(Message message) {
        Object p1 = null, p2 = null, javaRet = null, nativeRet = null;
        CryptoMethod method = null;
        try {
            // Positions are read from the end: the last element is the caller's result and the one
            // before it is the method, so p1 is always index 0 and, for two-input methods, p2 is
            // index 1.
            Object[] params = (Object[]) message.obj;
            nativeRet = params[params.length - 1];
            method = (CryptoMethod) params[params.length - 2];
            p1 = params[0];
            // A null method or a failed cast throws here and lands in the catch block, which
            // reports it in the same way as a failed check.
            switch (method) {
                case CRYPTO_ENCODEPWD_METHOD:
                    p2 = params[1];
                    javaRet = Crypto.encodePwd((String) p1, (CryptoFactor) p2);
                    break;
                case CRYPTO_GETMD5_METHOD:
                    javaRet = Crypto.getMD5((String) p1);
                    break;
                case CRYPTO_GETFLEXIBLESECRET_METHOD:
                    javaRet = Crypto.getFlexibleSecret((String) p1);
                    break;
                case CRYPTO_TOHEXSTRING_METHOD:
                    javaRet = Crypto.toHexString((byte[]) p1);
                    break;
                case CRYPTO_GETAESKEY_METHOD:
                    javaRet = Crypto.getAesKey((CryptoFactor) p1);
                    break;
                case CRYPTO_AESENCODE_METHOD:
                    p2 = params[1];
                    javaRet = Crypto.aesEncode((String) p1, (CryptoFactor) p2);
                    break;
                case CRYPTO_ENCODE_METHOD:
                    p2 = params[1];
                    javaRet = Crypto.encode((String) p1, (String) p2);
                    break;
                case CRYPTO_DECODE_METHOD:
                    p2 = params[1];
                    javaRet = Crypto.decode((byte[]) p1, (String) p2);
                    break;
                case CRYPTO_BASE64ENCODE_METHOD:
                    javaRet = Crypto.base64Encode((byte[]) p1);
                    break;
                case CRYPTO_BASE64DECODE_METHOD:
                    javaRet = Crypto.base64Decode((String) p1);
                    break;
            }

            // Strings compare by equals, and byte arrays by length and then element by element;
            // two nulls count as a match. Any other pairing, such as a String against a byte array
            // or a non-null result of some other type, stays false.
            boolean verifyResult = false;
            if (nativeRet instanceof String) {
                verifyResult = nativeRet.equals(javaRet);
            } else if (nativeRet instanceof byte[]) {
                if ((javaRet instanceof byte[])) {
                    byte[] nativeRetByte = (byte[]) nativeRet;
                    byte[] javaRetByte = (byte[]) javaRet;
                    if (nativeRetByte.length != javaRetByte.length) {
                        verifyResult = false;
                    } else {
                        verifyResult = true;
                        for (int i = 0; i < nativeRetByte.length; i++) {
                            if (nativeRetByte[i] != javaRetByte[i]) {
                                verifyResult = false;
                                break;
                            }
                        }
                    }
                } else {
                    verifyResult = false;
                }
            } else if (nativeRet == null && javaRet == null) {
                verifyResult = true;
            }

            log(TAG + "-result", verifyResult ? "verify success!" : "verify fail!");
            String tipMsg = buildTipMsg(method.name(), p1, p2, nativeRet, javaRet);
            log(TAG, tipMsg);
            // Only mismatches are uploaded; matches are just logged.
            if (!verifyResult) {
                uploadSentry(tipMsg);
            }
        } catch (Throwable t) {
            String tipMsg = buildTipMsg(method != null ? method.name() : null, p1, p2, nativeRet, javaRet) + Log.getStackTraceString(t);
            log(TAG + "-result", tipMsg);
            uploadSentry(tipMsg);
            //记录校验异常，供降级策略使用
            ExceptionRelegateStrategy.ins.updateRecord(true);
        }
    }

    private String buildTipMsg(String method, Object p1, Object p2, Object nativeRet, Object javaRet) {
        return "     method       : " + method +
                "\n     p1           : " + describe(p1) +
                "\n     p2           : " + describe(p2) +
                "\n     javaResult   : " + describe(nativeRet) +
                "\n     nativeResult : " + describe(javaRet) +
                "\n";
    }

    /**
     * Only the type and length reach the message, never the contents, so inputs such as the text
     * given to encodePwd stay out of logs and reports; a 16-byte array shows as byte[](length=16).
     */
    private String describe(Object value) {
        if (value == null) {
            return "null";
        } else if (value instanceof String) {
            return "String(length=" + ((String) value).length() + ")";
        } else if (value instanceof byte[]) {
            return "byte[](length=" + ((byte[]) value).length + ")";
        }
        return value.getClass().getSimpleName();
    }

    /**
     * Logging needs only the appId prefix, so an appId equal to the exact id accepted by
     * isTargetApp is checked but not logged.
     */
    private void log(String tag, String msg) {
        if (BaseData.appId != null && BaseData.appId.startsWith("com.netease.epaysdk")) {
            Log.i(tag, msg);
        }
    }

    /**
     * Sends one report through PacManHelper with a fixed action and error code, using the tip text
     * as its description.
     */
    private void uploadSentry(String errorDes) {
        Watch.Builder builder = new SWBuilder();
        builder.action(ACITON);
        builder.errorCode(TMP_ERROR_CODE);
        builder.errorDes(errorDes);
        PacManHelper.eat(builder.build());
    }

}
