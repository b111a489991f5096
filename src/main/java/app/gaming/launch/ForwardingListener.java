/*
 * Adapts speed-test callbacks onto a Deferred: progress values and the final result are both
 * passed to the same target's resolve.
 */
package app.gaming.launch;

import app.lib.core.common.util.Deferred;
import ui.contract.SpeedTestContract;

public final class ForwardingListener implements SpeedTestContract.SpeedTestCallback {
    public final Deferred target;

    public ForwardingListener(Deferred actionCallback) {
        this.target = actionCallback;
    }

    @Override
    public void onProgress(int i) {
        // Each progress tick reaches the target as a boxed integer.
        this.target.resolve(i);
    }

    @Override
    public void onComplete(SpeedTestContract.SpeedTestResult speedTestResult) {
        // Immutable value pairing a latency-detected flag with a bits-per-second rate, with
        // field-wise equality, a matching hash and a readable string.
        this.target.resolve(speedTestResult);
    }
}
