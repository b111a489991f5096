/*
 * Holds only a log tag built from "HttpImpl" and declares no methods of its own.
 */
package app.module.impl;

import app.module.ModuleMarkerF;
import app.plugin.util.LogTag;

public class HttpServiceImpl implements ModuleMarkerF {

    public String tag = LogTag.buildLogTag("HttpImpl");
}
