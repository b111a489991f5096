/*
 * Each entry point gives up quietly on a null or empty argument, builds one intent and hands it to
 * start, so a link or action that nothing can open is only logged and never reaches the game as an
 * exception.
 */
package cloud.app.mobile.core.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.log.Logger;
import gaming.util.GamingUtil;

/**
 * Server commands 8 and 12: the game asks the device to open something. Command 8 opens a link
 * (a URI) from the game screen; command 12 starts an intent action.
 */
public final class CommandActions {
    private CommandActions() {
    }

    public static void runOnView(View view, String uri) {
        Activity activity = GamingUtil.getActivity(view);
        if (activity == null || uri == null || uri.isEmpty()) {
            return;
        }
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    public static void runWithContext(Context context, String action) {
        if (context == null || action == null || action.isEmpty()) {
            return;
        }
        Intent intent = new Intent(action);
        // An activity launches into its own task; any other context has no task of its own, so the
        // new-task flag is needed there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Logger.warn("CommandActions", "no activity for", intent, e);
        }
    }
}
