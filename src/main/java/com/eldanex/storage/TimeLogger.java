/*
 * Measures elapsed time between named checkpoints with System.nanoTime. Each split is added in
 * milliseconds to a text report, and the splits build a running total.
 */
package com.eldanex.storage;

public class TimeLogger {
    public String TAG = "TimeLogger";
    public long wholeTime = 0;
    /**
     * Set when the object is created, so the first split measures from construction.
     */
    public long startTime = getStandedTime();
    public String methodName;
    public StringBuilder stringBuilder;
    public TimeLogger(String methodName) {
        this.methodName = methodName;
        this.wholeTime = 0;
        stringBuilder = new StringBuilder(methodName).append(":");
    }

    public TimeLogger addSplit(String flagName) {
        long endTime = getStandedTime();
        // Nanoseconds are divided by 1E6 to give milliseconds, so 2,500,000 ns prints as 2.5 ms.
        // startTime then moves to this checkpoint.
        stringBuilder.append("\n").append(flagName + ":").append((endTime - startTime)/ 1E6f).append(" ms,");
        wholeTime += endTime - startTime;
        startTime = endTime;
        return this;
    }

    public String dumpToLog() {
        // Appends to the same builder, so each call adds another total line.
        stringBuilder.append("\n").append("总耗时:").append(wholeTime/ 1E6f + " ms");
        return stringBuilder.toString();
    }

    /**
     * 返回纳秒级时间
     */
    public long getStandedTime() {
        return System.nanoTime();
    }
}
