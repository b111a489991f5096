/*
 * Holds a log tag and a reportUrl field that starts null and is not assigned here.
 */
package app.module.impl;

import app.module.ModuleMarkerJ;
import app.plugin.util.LogTag;

public class PluginUpdateReporter implements ModuleMarkerJ {

    public String tag = LogTag.buildLogTag("ReportPluginUpdateAction");
    public String reportUrl;
}
