package app.gaming.netstats;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.event.Subscribe;
import app.gaming.notify.InputStateEvent;
import app.log.Logger;
import com.netease.android.cloudgame.application.CGApp;
import gaming.util.GamingUtil;

/**
 * Hands the device clipboard's text to the game (game info "clipboard" switch): on every clipboard
 * change and whenever input comes back, a changed text is sent as one input command.
 */
public final class ClipboardListener {
    /** Input command that carries clipboard text to the game. */
    public static final int CMD_CLIPBOARD = 27;

    private final Context context;
    private String lastSent;

    public final Runnable checkRunnable = this::check;
    public final ClipboardManager.OnPrimaryClipChangedListener clipListener =
            () -> CGApp.getMainHandler().post(checkRunnable);

    public ClipboardListener(@NonNull Context context) {
        this.context = context;
    }

    @Subscribe("input state")
    public void on(InputStateEvent.Loading event) {
        // Input is back: the game may have lost the text, send it again.
        if (!event.loading) {
            lastSent = null;
            check();
        }
    }

    private void check() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return;
        }
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return;
        }
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        if (TextUtils.isEmpty(text) || TextUtils.equals(text, lastSent)) {
            return;
        }
        GamingContext runtime = GamingUtil.getRuntime(context);
        if (runtime == null || !runtime.isEnabled()) {
            return;
        }
        lastSent = text.toString();
        Logger.debug("ClipboardListener", "send clipboard", lastSent.length());
        runtime.logNow(CMD_CLIPBOARD, lastSent);
    }
}
