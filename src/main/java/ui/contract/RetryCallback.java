/*
 * No-argument callback with onRetry as its only method.
 */
package ui.contract;

public interface RetryCallback {
    void onRetry();
}
