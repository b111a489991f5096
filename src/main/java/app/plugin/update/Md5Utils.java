/*
 * Computes MD5 digests of byte arrays, files and streams as lowercase hex strings. Each entry
 * point returns an empty string on null input or on any caught failure, so callers get a value
 * instead of an exception.
 */
package app.plugin.update;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Utils {

    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String md5(byte[] data) {
        if (data == null) {
            return "";
        }
        try {
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(data);
            return toHex(mDigest.digest());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    public static String md5OfFile(File file) {
        if (file == null) {
            return "";
        }
        try {
            // md5OfStream closes the stream in its finally block, including when reading fails.
            return md5OfStream(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String md5OfStream(InputStream inputStream) {
        if (inputStream == null) {
            return "";
        }
        try {
            int byteCount = 0;
            byte[] buf = new byte[1024];
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            // read returns -1 at end of stream, which ends the loop; counts of 0 or -1 add nothing
            // to the digest.
            while (byteCount != -1) {
                byteCount = inputStream.read(buf);
                if (byteCount > 0) {
                    mDigest.update(buf, 0, byteCount);
                }
            }
            return toHex(mDigest.digest());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Each byte becomes two characters, high nibble first, so the output is twice the input
     * length.
     */
    public static String toHex(byte[] bytes) {
        final int bytesSize = 2;
        char[] str = new char[bytes.length * bytesSize];
        int k = 0;
        for (byte byte0 : bytes) {
            // The byte is sign-extended to int, so -1 becomes 0xFFFFFFFF; masking after the shift
            // keeps only bits 4 to 7, giving 'f', and the next line also gives 'f', so -1 encodes
            // as "ff".
            str[k++] = HEX_DIGITS[byte0 >>> 4 & 0xf];
            str[k++] = HEX_DIGITS[byte0 & 0xf];
        }
        return String.valueOf(str);
    }
}
