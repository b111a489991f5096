/*
 * Joins any number of values into one log message and writes it to the Android info log under a
 * tag built by StringUtils2.joinThree from "NCG", "-" and the caller's tag. Maps become key=value
 * pairs joined by "&", and lists and sets become items joined by "|". Throwables become their full
 * stack trace, and anything else, null included, goes through StringBuilder.append, so a null
 * prints as "null".
 */
package app.log;

import android.util.Log;

import app.util.StringUtils2;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 为了不和其它日志混淆，这里使用前缀来区分
 */
public final class NcgLog {

    /**
     * @param args 可以传入多个对象 ，用于拼接成字符串
     *             1. 对象友好输出方式，
     *             2. 特殊类型支持>>> Map\Throwable\Set\List
     *             3. 用" >> " 分割各对象拼接后的字符串
     */
    public static String format(Object... args) {
        StringBuilder info = new StringBuilder();
        for (Object object : args) {
            if (object instanceof String) {
                info.append(object);
            } else if (object instanceof Map) {
                Map<?, ?> map = (Map) object;
                //noinspection unchecked
                for (Object key : map.keySet()) {
                    info.append(key).append("=").append(map.get(key)).append("&");
                }
                // The emptiness check matters: an empty map appended nothing, so deleting the last
                // character would instead cut into text from an earlier argument.
                if (!map.isEmpty()) {
                    info.deleteCharAt(info.length() - 1);
                }
            } else if (object instanceof List) {
                List<?> lst = (List<?>) object;
                for (Object key : lst) {
                    info.append(key).append("|");
                }
                if (!lst.isEmpty()) {
                    info.deleteCharAt(info.length() - 1);
                }
            } else if (object instanceof Set) {
                Set<?> set = (Set) object;
                for (Object str : set) {
                    info.append(str).append("|");
                }
                if (!set.isEmpty()) {
                    info.deleteCharAt(info.length() - 1);
                }
            }
            else if (object instanceof Throwable) {
                Throwable throwable = (Throwable) object;
                info.append(Log.getStackTraceString(throwable));
            } else {
                info.append(object);
            }
            // Every argument, the last one too, is followed by " >> ". A map of a=1,b=2 followed
            // by "x" gives "a=1&b=2 >> x >> ", with pair order set by the map's iteration.
            info.append(" >> ");
        }
        return info.toString();
    }

    public static void log(String tag, Object... args) {
        Log.i(StringUtils2.joinThree("NCG", "-", tag), format(args));
    }
}
