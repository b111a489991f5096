/*
 * Computes MD5 digests of file contents and UTF-8 strings, and renders them through toHexString as
 * 32 lowercase hex characters. Failures are printed and then return "" for files or null for
 * strings.
 */
package app.plugin.util;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class Md5Utils {

    /**
     * 16进制的字符串表示
     */
    public static final String[] HEX_DIGITS = {"0", "1", "2", "3", "4",
            "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    /**
     * 对文件全文生成MD5摘要
     *
     * @param file 要计算摘要的文件
     * @return MD5摘要码
     */
    public static String computeFileMd5(File file) {
        FileInputStream fis = null;
        // The file is read in 8 KB chunks, so a large file is never held in memory at once.
        byte[] buffer = new byte[8192];
        int length = -1;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            // 读取文件到buffer
            while ((length = fis.read(buffer)) != -1) {
                // 更新摘要
                md5.update(buffer, 0, length);
            }
            // 返回摘要的16进制字串
            return toHexString(md5.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            WLUtils.closeQuietly(fis);
        }
        // Reached after any failure, such as a missing file, so callers get "" instead of an
        // exception.
        return "";
    }

    /**
     * 对字符串生成MD5摘要
     *
     * @param originStrings 原始字符串
     * @return MD5摘要值
     */
    public static String computeStringMd5(String originStrings) {
        // Stays null when digesting fails, including for a null input, whose getBytes call throws
        // inside the try.
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(originStrings.getBytes("utf-8"));
            result = toHexString(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String computeConcatMd5(String originString1, String originString2) {
        // Joined with no separator, so ("ab", "c") and ("a", "bc") give the same digest.
        return computeStringMd5(originString1 + originString2);
    }


    /**
     * 转换字节数组为16进制字串
     *
     * @param b 字节数组
     * @return 16进制字串
     */
    public static String toHexString(byte[] b) {
        StringBuffer resultSb = new StringBuffer();
        for (int i = 0; i < b.length; ++i) {
            // Java bytes are signed, so -1 becomes 255, giving d1 = 15 and d2 = 15, which is "ff";
            // 10 gives "0a", so each byte yields exactly two characters.
            int n = b[i];
            if (n < 0)
                n += 256;
            int d1 = n / 16;
            int d2 = n % 16;
            resultSb.append(HEX_DIGITS[d1] + HEX_DIGITS[d2]);
        }
        return resultSb.toString();
    }
}
