package gaming.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.core.LogisticsCenter;

import java.util.concurrent.ThreadPoolExecutor;

import app.context.AppContextHolder;
import app.mini.game.core.common.DialogAction;
import ui.contract.DialogContract;

/**
 * Start-up helpers of the launcher activities and the application: privacy consent, the window
 * set-up of the first screen, route table loading, the pay dialog and toasts.
 */
public final class l {

    private l() {
    }

    /** Window set-up of a launcher activity: full screen, drawn under a display cutout. */
    public static void q0(Activity activity) {
        GamingUtil.setFullscreen(activity);
    }

    /** Whether the user has agreed to the privacy policy. */
    public static boolean v0(Context context) {
        return GamingUtil.hasAgreedPrivacy(context);
    }

    /** Records that the user has agreed to the privacy policy. */
    public static void A(Context context) {
        context.getSharedPreferences("enhance_sp_privacy", Context.MODE_PRIVATE)
                .edit().putBoolean("protocol_state", true).apply();
    }

    /** Loads the route table of the router into its warehouse, using the given pool. */
    public static void t0(Context context, ThreadPoolExecutor executor) {
        LogisticsCenter.init(context, executor);
    }

    /** DialogContract.showAlert with default arguments: bits 2, 4, 8, 16 of mask drop message, actions, style. */
    public static void I1(DialogContract contract, Activity activity, @Nullable String message,
                          @Nullable DialogAction firstAction, @Nullable DialogAction secondAction,
                          @Nullable Integer style, int mask, Object unused) {
        contract.showAlert(activity, (mask & 2) != 0 ? null : message, (mask & 4) != 0 ? null : firstAction,
                (mask & 8) != 0 ? null : secondAction, (mask & 16) != 0 ? Integer.valueOf(-1) : style);
    }

    /** Shows a status message as a toast. */
    public static void H1(@Nullable String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Context context = AppContextHolder.getContext();
        Runnable show = () -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
