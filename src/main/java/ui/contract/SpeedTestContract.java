/*
 * Declares an asynchronous speed test: requestSpeedTest reports progress as ints and finishes with
 * a SpeedTestResult that wraps a JSONObject.
 */
package ui.contract;

import org.json.JSONObject;

import app.plugin.MiniBaseContract;

import kotlin.jvm.internal.Intrinsics;

public interface SpeedTestContract extends MiniBaseContract {

    public interface SpeedTestCallback {
        void onComplete(SpeedTestResult speedTestResult);

        void onProgress(int progress);
    }

    public static final class SpeedTestResult {
        public final JSONObject json;

        public SpeedTestResult(JSONObject result) {
            // A null result throws before any assignment, so json is never null once construction
            // succeeds.
            if (result != null) {
                this.json = result;
            } else {
                Intrinsics.throwNpe("wl_speed_test");
                throw null;
            }
        }
    }

    void requestSpeedTest(String target, SpeedTestCallback speedTestCallback);
}
