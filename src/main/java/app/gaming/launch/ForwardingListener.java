package app.gaming.launch;

import app.async.ActionCallback;
import ui.contract.SpeedTestContract;

/**
 * Progress and completion both go to resolve on the same target.
 */
public final class ForwardingListener implements SpeedTestContract.SpeedTestCallback {
    public final ActionCallback target;

    public ForwardingListener(ActionCallback actionCallback) {
        this.target = actionCallback;
    }

    @Override
    public void onProgress(int i) {
        this.target.resolve(i);
    }

    @Override
    public void onComplete(SpeedTestContract.SpeedTestResult speedTestResult) {
        this.target.resolve(speedTestResult);
    }
}
