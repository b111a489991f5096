/*
 * Plain holder for ping host, URL, StateMarker and RetryCounter; only the log tag is set when
 * constructed.
 */
package app.module.impl;

import app.module.PingConfigMarker;
import app.plugin.util.LogTag;
import app.update.RetryCounter;
import plugin.listener.StateMarker;

public class PingConfig implements PingConfigMarker {

    public String logTag= LogTag.buildLogTag("WLCGPingConfig");
    public String pingHost;
    public String pingUrl;
    public StateMarker settings;
    public RetryCounter retryCounter;
}
