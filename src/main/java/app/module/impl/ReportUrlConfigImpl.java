/*
 * Keeps two report endpoint URLs, initialised through ApiPaths.host, and lets
 * updateReportUrlDomain replace both with the given domain followed by fixed paths.
 */
package app.module.impl;

import com.eldanex.gamesdk.utils.WLCGSdkSingleTest;

import app.module.ModuleMarkerG;
import app.plugin.util.LogTag;
import app.log.Logger;
import app.network.ApiPaths;

public class ReportUrlConfigImpl implements ModuleMarkerG {

    public String sdkReportUrl = ApiPaths.host("http://report.example/collect/mb/sdk");
    public String collectMessageUrl = ApiPaths.host("https://collector.example/collect/mb/producer");
    public String tag = LogTag.buildLogTag("ObreVoUrl");

    public void updateReportUrlDomain(String urlDomain) {
        if (WLCGSdkSingleTest.getInstance().isOpenImportantLog()){
            Logger.important(tag, "updateReportUrlDomain,urlDomain="+urlDomain);
        }
        sdkReportUrl = urlDomain + "/collect/mb/sdk";
        collectMessageUrl = urlDomain + "/collect/mb/producer";
    }
}
