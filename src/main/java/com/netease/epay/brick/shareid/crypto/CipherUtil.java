package com.netease.epay.brick.shareid.crypto;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The fingerprint's two ciphers: the data under a one-time AES key (the payload carries no IV),
 * and that key under the library's RSA public key.
 */
public class CipherUtil {
    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    /** publicKey is a Base64 X.509 RSA key; the result is Base64. */
    public static String encryptKey(String publicKey, byte[] key) throws Exception {
        PublicKey pk = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(java.util.Base64.getDecoder().decode(publicKey)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pk);
        return Base64Util.encode(cipher.doFinal(key));
    }
}
