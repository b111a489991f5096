/*
 * Supplies the TLS pieces for OkHttp clients: a hostname verifier that delegates to the platform
 * default, and an SSLSocketFactory whose context uses the trust manager built in getTrustManager.
 * On a server handshake, that trust manager rejects a null or empty chain or a null auth type. It
 * then runs the chain through every default X509 trust manager from the system store and wraps any
 * failure in a CertificateException. While HttpRequestFactory's debug flag is on, it logs
 * hostnames, auth types and the leaf public key.
 */
package com.eldanex.http;

import android.util.Log;

import java.math.BigInteger;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.PublicKey;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpSocketFactory {
    public final static String TAG = HttpUtils.buildLogTAG("HttpSocketFactory");

    public static String PUB_KEY = "30820122300d06092a864886f70d01010105000382010f003082010a0282010100dee158fe37812bb61eebf50abc06bd3ffa21f33ad084a519aaef190c48ac7808f94e00fd5428592ba095b2045e971595d06853e0c4e0392ba99784910d7edd8d965344678be0d6244d95cfcc99ac9db7b06d2652db7093f444eac162d8d007bd2b8db8822392dec809a8935c50c6c83862b91054bd5a086a8c3de30fc00b26cc0861b61ed5e940d34540d887fc02706a8f4e044cafd6b863532d60452339a7b77c2acca83265f399d6ba458e2e61876961fc3af21fe38696aa6087cde0f086b165a19cd03df45b979623ceeb5896d8c4483db364c45edc6c77479e1946b4e62d73d9db9dfc08183de297529e866a891b3a5115fb8b5363c8718063fe7b8116ff0203010001";

    public static HostnameVerifier getHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession sslSession) {
                // Debug mode affects only the logging; the result is always what the platform
                // default verifier returns.
                if (HttpRequestFactory.getInstance().isDebugMode()) {
                    Log.d(TAG, "HostnameVerifier-verify: " + hostname);
                }
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
            }
        };
    }

    public static SSLSocketFactory getSSLSocketFactory() {
        try {
            // Any failure while building the context is rethrown as an unchecked RuntimeException,
            // so code building a client does not have to handle a checked exception.
            SSLContext sslContext = SSLContext.getInstance("SSL");
            // Null key managers means no client certificate is offered; the trust managers come
            // from getTrustManager.
            sslContext.init(null, getTrustManager(), new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static TrustManager[] getTrustManager() {
        // Each call builds a new array that holds one anonymous manager.
        TrustManager[] trustManagers = new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {

                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] x509Certificate, String authType)
                            throws CertificateException {

                        if (HttpRequestFactory.getInstance().isDebugMode()) {
                            Log.d(TAG, "checkServerTrusted:authType=" + authType);
                        }
                        // A null or empty chain throws the unchecked IllegalArgumentException;
                        // only the null authType case uses the checked CertificateException.
                        if (x509Certificate == null) {
                            throw new IllegalArgumentException("checkServerTrusted:x509Certificate array isnull");
                        }
                        if (!(x509Certificate.length > 0)) {
                            throw new IllegalArgumentException(
                                    "checkServerTrusted: X509Certificate is empty");
                        }
                        if (null == authType) {
                            throw new CertificateException(
                                    "checkServerTrusted: AuthType is null");
                        }

                        try {
                            // Validate the chain against the system trust store
                            TrustManagerFactory tmFactory = TrustManagerFactory.getInstance("X509");
                            // Passing a null KeyStore makes the factory use the system default
                            // trust store.
                            tmFactory.init((KeyStore) null);
                            TrustManager[] tmList = tmFactory.getTrustManagers();
                            // The chain must pass every returned manager. Each one is cast to
                            // X509TrustManager, so a ClassCastException would also land in the
                            // catch below.
                            for (TrustManager tm : tmList) {
                                ((X509TrustManager) tm).checkServerTrusted(x509Certificate, authType);
                            }

                        } catch (Exception e) {
                            // Wraps both a rejected chain and setup errors such as an unknown
                            // algorithm, so the handshake fails with a CertificateException that
                            // carries the cause.
                            throw new CertificateException("checkServerTrusted failed:", e);
                        }

                        // The leaf certificate's public key, of any algorithm. Its
                        // encoding is turned into unsigned hex only for the debug log.
                        PublicKey pubKey = x509Certificate[0].getPublicKey();
                        // Signum 1 makes a first byte of 0x80 or more give positive hex such as
                        // 80… instead of a negative number. The string is computed on every check,
                        // even when debug mode is off.
                        String encoded = new BigInteger(1 /* positive */, pubKey.getEncoded()).toString(16);
                        if (HttpRequestFactory.getInstance().isDebugMode()) {
                            Log.d(TAG, "checkServerTrusted: " + encoded);
                        }

                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        // Returns an empty array, so this manager advertises no accepted issuers.
                        return new X509Certificate[0];
                    }
                }
        };

        return trustManagers;

    }
}
