package app.module.impl;

import app.module.ReportPluginUpdateProtocol;
import app.plugin.util.LogTag;

public class PluginUpdateReporter implements ReportPluginUpdateProtocol {

    public String reportAction = LogTag.buildLogTag("ReportPluginUpdateAction");
    public String reportData;
}
