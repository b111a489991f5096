/*
 * Controller that is set up with an Activity, started, and queried for availability, readiness and
 * running state.
 */
package ui.contract;

import android.app.Activity;

public interface FeatureController {
    boolean isAvailable();

    boolean isReady();

    boolean isRunning();

    void init(Activity activity);

    void start();
}
