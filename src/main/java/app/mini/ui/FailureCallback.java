/*
 * Adapts an HTTP failure to a no-argument callback: the code and message are dropped and the
 * stored function is invoked, so a null function throws.
 */
package app.mini.ui;

import com.netease.android.cloudgame.network.SimpleHttp;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FailureCallback implements SimpleHttp.FailListener {
    public final Function0<Unit> onFailure;

    public FailureCallback(Function0<Unit> function0) {
        this.onFailure = function0;
    }

    @Override
    public final void onFail(int code, String message) {
        this.onFailure.invoke();
    }
}
