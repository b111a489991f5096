/*
 * Counts download retries against a fixed limit. canRetry tests the retries recorded so far
 * against maxTryCount and recordRetry adds one, so a limit of 1 allows one retry after the first
 * failure. Callers test canRetry before calling recordRetry.
 */
package app.update;

import app.plugin.util.LogTag;
import app.log.Logger;

/**
 * 下载失败重试计数器
 */
public class RetryCounter {
    public String logTag;
    public int retryCount = 0;
    public int maxTryCount;

    public RetryCounter(int maxTryCount) {
        logTag = LogTag.buildLogTag("TryAgain");
        this.maxTryCount = maxTryCount;
        Logger.i(logTag, "MaxTryCount = " + this.maxTryCount);
    }

    public void recordRetry() {
        Logger.i(logTag, "do tryAgain!");
        retryCount++;
    }

    public boolean canRetry() {
        boolean result = retryCount < maxTryCount;
        Logger.i(logTag, "can tryAgain = " + result);
        return result;
    }
}
