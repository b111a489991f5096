package common;

import app.log.Logger;

import java.util.HashMap;

/** Small string, log and map helpers. */
public final class Helpers {
    private Helpers() {
    }

    public static StringBuilder builderOf(String text) {
        return new StringBuilder(text);
    }

    /** Appends value to builder and logs the text under tag. */
    public static void appendAndLog(StringBuilder builder, boolean value, String tag) {
        builder.append(value);
        Logger.info(tag, builder.toString());
    }

    public static HashMap<String, Object> hashMapOf(String key, Object value) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
