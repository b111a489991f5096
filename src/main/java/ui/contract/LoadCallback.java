/*
 * The parameter is app.util.ActionCallback, a different type from this package's ActionCallback.
 */
package ui.contract;

import app.util.ActionCallback;

public interface LoadCallback {
    void onLoaded(ActionCallback loadState);
}
