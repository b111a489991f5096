/*
 * Callback that is handed a FeatureController through its only method.
 */
package ui.contract;

public interface ControllerReadyCallback {
    void onControllerReady(FeatureController featureController);
}
