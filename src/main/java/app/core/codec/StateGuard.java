package app.core.codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Gateway message encoding: the UTF-8 text XOR-ed with the session secret (ArgValidator), then
 * Base64 (no wrap). decode is the exact reverse; without a secret both pass the text through.
 */
public final class StateGuard {

    public String encode(String text) {
        byte[] key = ArgValidator.key();
        if (text == null || key.length == 0) {
            return text;
        }
        return Base64.encodeToString(xor(text.getBytes(StandardCharsets.UTF_8), key), Base64.NO_WRAP);
    }

    public String decode(String message) {
        byte[] key = ArgValidator.key();
        if (message == null || key.length == 0) {
            return message;
        }
        try {
            return new String(xor(Base64.decode(message, Base64.NO_WRAP), key), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // Not encoded (plain JSON from the gateway).
            return message;
        }
    }

    private static byte[] xor(byte[] data, byte[] key) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }
}
