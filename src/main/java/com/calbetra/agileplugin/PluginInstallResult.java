/*
 * Records one plugin's install progress for callbacks and logs: the current step, the time each
 * finished step took, the total time and any error.
 */
package com.calbetra.agileplugin;

import install.steps.InstallStep;

public class PluginInstallResult {
    public String pluginName;
    public long lastTimestamp = 0;
    public long totalCostTime = 0;
    public InstallStep installState = InstallStep.INSTALL_NOP;
    public int stateChangeCount = 0;
    public int errorCode = 0;
    public Exception exception = null;
    public StringBuilder stateLog = new StringBuilder();

    public PluginInstallResult(String name) {
        this.pluginName = name;
    }

    public String getSummary() {
        return (stateLog.toString() + "[state: " + installState + "]");
    }

    /**
     * Leaving a step past INSTALL_NOP appends its duration and adds it to the total; leaving
     * INSTALL_NOP starts the clock, counts a new run and resets the total. Example: moving on at
     * 1,000 ms and again at 1,250 ms appends [name:250ms] and makes totalCostTime 250.
     */
    public void updateState(InstallStep newState) {
        if (installState.compareTo(InstallStep.INSTALL_NOP) > 0) {
            long currentTime = System.currentTimeMillis();
            stateLog.append("[" + installState.name() + ":" + (currentTime - lastTimestamp) + "ms]");
            totalCostTime += (currentTime - lastTimestamp);
            lastTimestamp = currentTime;
        } else {
            lastTimestamp = System.currentTimeMillis();
            stateChangeCount += 1;
            totalCostTime = 0;
        }
        installState = newState;
    }
}
