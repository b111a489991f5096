/*
 * Builds log tags by joining a component name between "WL_PLugin[" and "]".
 */
package app.plugin.util;

import app.util.StringUtils2;

public class LogTag {

    public static final String buildLogTag(String tag) {
        return StringUtils2.joinStrings("WL_PLugin[", tag, "]");
    }

    private final static String DEPRECATED = buildLogTag("Deprecated");

}
