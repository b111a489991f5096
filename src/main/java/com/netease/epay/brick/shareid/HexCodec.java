/*
 * Converts between bytes and upper-case hex text for device ids; fromHex also accepts lower case.
 */
package com.netease.epay.brick.shareid;

class HexCodec {
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    static String toHex(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xFF maps a negative byte into 0–255, so -1 becomes "FF" instead of a
            // sign-extended value.
            int v = data[i] & 0xFF;
            out[i * 2] = HEX_DIGITS[v >>> 4];
            out[i * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(out);
    }

    public static byte[] fromHex(String s) {
        if (s.length() % 2 != 0) {
            // An odd length is left-padded: "ABC" becomes "0ABC" and yields {0x0A, 0xBC}. A
            // non-hex pair throws NumberFormatException.
            s = "0" + s;
        }
        int length = s.length() / 2;
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) {
            int idx = i * 2;
            out[i] = (byte) Integer.parseInt(s.substring(idx, idx + 2), 16);
        }
        return out;
    }
}
