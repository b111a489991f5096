/*
 * Gzip-compresses a string into a string and reverses the process. compressString encodes the text
 * as UTF-8, gzips it, then maps each output byte to one character through ISO-8859-1, so every
 * byte 0 to 255 survives. unCompressString maps the characters back to the same bytes and decodes
 * them. Null or empty input is returned unchanged by both methods.
 */
package com.eldanex.bridge.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CompressUtils {

    public static String compressString(String str) throws IOException {
        if (str != null && str.length() > 0) {
            ByteArrayOutputStream obj = new ByteArrayOutputStream();
            GZIPOutputStream goz = new GZIPOutputStream(obj);
            goz.write(str.getBytes("utf-8"));
            // Closing writes the gzip trailer; reading obj before this would give a truncated
            // stream that unCompressString cannot finish.
            goz.close();
            str = obj.toString("ISO-8859-1");
        }
        return str;
    }

    public static String unCompressString(String str) throws IOException {
        if (str == null || str.length() <= 0) {
            return str;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
        // Input that did not come from compressString fails here with an IOException, because the
        // gzip header is checked.
        GZIPInputStream gunzip = new GZIPInputStream(in);
        try {
            byte[] buffer = new byte[256];
            int n;
            // read returns -1 only at end of stream, so a 0-byte read just loops again.
            while ((n = gunzip.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            gunzip.close();
        }
        out.close();
        return out.toString("utf-8");
    }
}
