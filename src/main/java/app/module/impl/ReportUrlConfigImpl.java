package app.module.impl;

import com.eldanex.gamesdk.utils.WLCGSdkSingleTest;

import app.module.ReportUrlProtocol;
import app.plugin.util.LogTag;
import app.log.Logger;

public class ReportUrlConfigImpl implements ReportUrlProtocol {

    public String sdkReportUrl = "http://report.example/collect/mb/sdk";
    public String producerReportUrl = "https://collector.example/collect/mb/producer";
    public String tag = LogTag.buildLogTag("ObreVoUrl");

    public void updateReportUrlDomain(String urlDomain) {
        if (WLCGSdkSingleTest.getInstance().isOpenImportantLog()){
            Logger.important(tag, "updateReportUrlDomain,urlDomain="+urlDomain);
        }
        sdkReportUrl = urlDomain + "/collect/mb/sdk";
        producerReportUrl = urlDomain + "/collect/mb/producer";
    }
}
