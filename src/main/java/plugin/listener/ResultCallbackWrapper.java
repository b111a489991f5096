/*
 * Wraps a result listener so that each outcome, error or success, first goes to the delegate. It
 * then marks the node lookup as ended on the crash catcher held by CrashCatchPlugin.
 */
package plugin.listener;

import com.eldanex.bridge.IGetNode;
import com.eldanex.bridge.listener.ResutCallBackListener;

import app.fenlalia.CrashCatchPlugin;

public class ResultCallbackWrapper implements ResutCallBackListener {
    public ResutCallBackListener delegate;

    public ResultCallbackWrapper(ResutCallBackListener original) {
        this.delegate = original;
    }

    @Override
    public void error(int code, String msg) {
        if (delegate != null) {
            delegate.error(code, msg);
        }

        // Runs after the delegate, so an exception from the delegate skips it; with no crash
        // catcher yet, nothing is recorded or queued.
        CrashCatchPlugin crashCatchPlugin = CrashCatchPlugin.getInstance();
        IGetNode ICrashCatch = crashCatchPlugin.crashCatch;
        if (null != ICrashCatch) {
            ICrashCatch.callGetNodeEnd();
        }
    }

    @Override
    public void succes(String json) {
        if (delegate != null) {
            delegate.succes(json);
        }
        CrashCatchPlugin crashCatchPlugin = CrashCatchPlugin.getInstance();
        IGetNode ICrashCatch = crashCatchPlugin.crashCatch;
        if (null != ICrashCatch) {
            ICrashCatch.callGetNodeEnd();
        }
    }
}
