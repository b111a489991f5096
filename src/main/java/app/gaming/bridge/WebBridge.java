/*
 * WebView subclass that builds a guarded JavaScript call string and runs it with
 * evaluateJavascript; callJs, dispatch and dispatchEvent all funnel into callJsArgs.
 */
package app.gaming.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONObject;

/** WebView that calls page functions: fn(arg, ...) with each argument passed as a JS string. */
public class WebBridge extends WebView {
    /** Main-thread handler; JavaScript must be evaluated on it. */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Second name for the same main-thread handler.
     */
    public final Handler handler = uiHandler;

    public WebBridge(Context context) {
        super(context);
    }

    public WebBridge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebBridge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void callJs(String function, String arg) {
        callJsArgs(function, arg);
    }

    public void callJsArgs(String function, String... args) {
        // The typeof guard makes the call a no-op, not a script error, when the page has no such
        // function.
        StringBuilder js = new StringBuilder("typeof ").append(function)
                .append("==='function'&&").append(function).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                js.append(',');
            }
            // JSONObject.quote escapes quotes and backslashes, and null becomes an empty string:
            // callJsArgs("onMsg", "hi", null) runs typeof onMsg==='function'&&onMsg("hi","").
            js.append(JSONObject.quote(args[i] == null ? "" : args[i]));
        }
        js.append(')');
        evaluateJavascript(js.toString(), null);
    }

    public void dispatch(String function, String data) {
        callJs(function, data);
    }

    public void dispatchEvent(String function, String type, String data) {
        callJsArgs(function, type, data);
    }
}
