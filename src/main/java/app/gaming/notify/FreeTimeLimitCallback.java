/*
 * Success handler for the free-play limit request: it picks the expiry alarm text, renders it as
 * HTML into the handler's binding, highlights it and then shows the banner root.
 */
package app.gaming.notify;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.view.notify.FreeTimeLimitHandler;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.FreeGameLimitResponse;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.ui.TextHighlighter;

public final class FreeTimeLimitCallback<T> implements SimpleHttp.SuccessListener {
    public final FreeTimeLimitHandler handler;

    public FreeTimeLimitCallback(FreeTimeLimitHandler inst){
        this.handler = inst;
    }

    @Override
    public void onSuccess(Object result){
        // The cast throws ClassCastException if the response is not a FreeGameLimitResponse.
        FreeGameLimitResponse it = (FreeGameLimitResponse) result;
        String tryExpiredAlarm = null;
        FreeGameLimitResponse.Params dat = it.params;
        // Null params or an empty tryExpiredAlarm both fall back to the bundled run-out string;
        // server text is used only when it is non-empty.
        if (TextUtils.isEmpty(dat != null ? dat.tryExpiredAlarm : null)) {
            tryExpiredAlarm = CGApp.getContext().getString(
                        R.string.gaming_free_time_limit_run_out);
        } else if (dat != null) {
            tryExpiredAlarm = dat.tryExpiredAlarm;
        }
        handler.binding.htmlText.setText(Html.fromHtml(tryExpiredAlarm));
        // Applies the default highlighter to the text view with the green color resource, passing
        // the handler along.
        TextHighlighter.Companion.apply(TextHighlighter.DEFAULT, handler.binding.htmlText, true, ExtFunctionsKt.G(R.color.cloud_game_green), handler, null, 16);
        // The root becomes visible only after the text is set.
        handler.binding.root.setVisibility(View.VISIBLE);
    }
}
