/*
 * Opens the PC business dialog from the platform service and passes its messages and payment
 * outcomes to a PaymentResultCallback. Outcomes are sent as Base64 text of a JSON object that
 * holds a numeric code. PayResultTask maps payment SDK status strings to these codes, and
 * notifyCancel sends code 10, the same code as status "8000". When the dialog reports a result,
 * its runnable either runs at once or is handed to the game's releaseAndRun.
 */
package app.gaming.bridge;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.alipay.sdk.app.PayTask;
import com.netease.android.cloudgame.plugin.export.interfaces.BizType;

import app.gaming.netstats.GamingContext;
import app.log.Logger;
import app.plugin.ServiceLocator;
import gaming.util.GamingUtil;
import ui.contract.DialogController;
import ui.contract.ActionCallback;
import ui.contract.PlatformContract;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class PcPaymentHandler implements ActionCallback {

    public final GamingContext game;

    public final DialogController payment;

    public interface PaymentResultCallback {
        void onPayResult(String result);
    }

    @Nullable
    public PaymentResultCallback resultCallback = null;

    public void notifyCancel() {
        notifyResult(10);
    }

    @UiThread
    public final void notifyResult(int code) {
        Logger.logAll("HandlePcPayment", "onResult", code);
        String result = "";
        // Code 0 becomes {"code":0}, encoded as UTF-8 and then as Base64 without line wrapping. If
        // encoding throws, the error is logged and an empty string is still delivered.
        try {
            JSONObject json = new JSONObject();
            json.put("code", code);
            result = new String(Base64.encode(json.toString().getBytes("utf-8"), Base64.NO_WRAP),
                    "utf-8");
        } catch (Exception e) {
            Logger.error("HandlePcPayment", e);
        }

        PaymentResultCallback callback = resultCallback;
        if (callback != null) {
            callback.onPayResult(result);
        }
    }

    @Nullable
    public AsyncTask<Object, Object, Map<String, String>> payTask;

    public PcPaymentHandler(View view, GamingContext game) {
        // game is assigned before the dialog is shown with this handler as its callback, so
        // onResult can rely on it.
        this.game = game;
        PlatformContract platform = ServiceLocator.getService(PlatformContract.class);

        payment = platform.getBizHandler(BizType.PC);
        payment.show(GamingUtil.findViewActivity(view), this);
    }

    @Override
    public void onMessage(@NonNull String msg) {
        PaymentResultCallback callback = resultCallback;
        if (callback != null) {
            callback.onPayResult(msg);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public final class PayResultTask extends AsyncTask<Object, Object, Map<String, String>> {
        public PayResultTask() {
        }

        @Override
        public Map<String, String> doInBackground(Object... objArr) {
            // Expects the SDK task at index 0 and the order string at index 1. Any other arguments
            // yield an empty map, which onPostExecute turns into code 11.
            if (objArr.length < 2 || !(objArr[0] instanceof PayTask) || !(objArr[1] instanceof String)) {
                return new HashMap<>();
            }
            // This runs in doInBackground, off the UI thread, and the result map comes back to
            // onPostExecute on the UI thread.
            return ((PayTask) objArr[0]).payV2((String) objArr[1], true);
        }

        @Override
        public void onPostExecute(Map<String, String> map) {
            super.onPostExecute(map);
            // Mapping: "9000" gives 0, "8000" gives 10, "6001" gives 12, and "4000" or any other
            // status gives 11. A cancelled task or a null map sends nothing.
            if (!isCancelled() && map != null) {
                String str = map.get("resultStatus");
                if ("9000".equals(str)) {
                    PcPaymentHandler.this.notifyResult(0);
                } else if ("8000".equals(str)) {
                    PcPaymentHandler.this.notifyResult(10);
                } else if ("6001".equals(str)) {
                    PcPaymentHandler.this.notifyResult(12);
                } else if ("4000".equals(str)) {
                    PcPaymentHandler.this.notifyResult(11);
                } else {
                    PcPaymentHandler.this.notifyResult(11);
                }
            }
        }
    }

    @Override
    public void onResult(boolean z, @NonNull Runnable runnable) {
        Logger.log("HandlePcPayment", "closeGame = " + z);
        Logger.log("HandlePcPayment", "afterExitGame = " + runnable);
        // When the game is closed, the runnable is passed to releaseAndRun. Otherwise it runs at once.
        if (z) {
            game.releaseAndRun(runnable);
        } else {
            runnable.run();
        }
    }
}
