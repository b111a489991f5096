package app.core.codec;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

/** Holds the gateway message secret handed over with the session's ws url. */
public final class ArgValidator {
    private static volatile byte[] key = new byte[0];

    private ArgValidator() {
    }

    public static void updateKey(String secret) {
        key = TextUtils.isEmpty(secret) ? new byte[0] : secret.getBytes(StandardCharsets.UTF_8);
    }

    static byte[] key() {
        return key;
    }
}
