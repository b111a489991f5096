/*
 * Builds the quit confirmation dialog and queues it through QuitPrompt. When a message is wanted,
 * it puts a play-time tip (short or long variant), a history tip and a cancel tip on separate
 * lines and colors only the cancel tip. The confirm button runs a QuitClickListener, and the
 * cancel button has no listener.
 */
package app.gaming.netstats;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.gaming.notify.QuitPrompt;

public final class QuitDialogHelper {
    public static final QuitDialogHelper instance = new QuitDialogHelper();

    /**
     * 退出游戏弹框
     *
     * @param r 游戏上下文
     * @param activity 当前游戏的Activity
     * @param showMessage 是否显示提示信息
     * @param shortPlayTime 是否使用短时游玩的提示
     */
    public final void showQuitDialog(GamingContext r, Activity activity, boolean showMessage, boolean shortPlayTime) {
        QuitPrompt.QuitOptions dialogBuilder = new QuitPrompt.QuitOptions(R.string.gaming_quit_title_dc);
        if (showMessage) {
            String part1 = ExtFunctionsKt.getString(shortPlayTime ? R.string.gaming_quit_short_play_time_tip
                    : R.string.gaming_quit_long_play_time_tip);
            SpannableStringBuilder message = new SpannableStringBuilder(part1)
                    .append("\n")
                    .append(ExtFunctionsKt.getString(R.string.gaming_quit_history_tip))
                    .append("\n");
            int cancel_tip_color = ExtFunctionsKt.getColor(R.color.default_highlight_color);
            ForegroundColorSpan spc = new ForegroundColorSpan(cancel_tip_color);
            // Start offset of the cancel tip, taken before appending it so the span covers exactly
            // that text.
            int s = message.length();
            message.append(ExtFunctionsKt.getString(R.string.gaming_quit_cancel_tip));
            // Flag 17 is Spanned.SPAN_INCLUSIVE_EXCLUSIVE, so text inserted at the span's end is
            // not colored.
            message.setSpan(spc, s, message.length(), 17);
            dialogBuilder.message = message;
        }

        dialogBuilder.withSure(R.string.gaming_quit_sure, new QuitClickListener(r, activity));
        dialogBuilder.withCancelListener(R.string.gaming_quit_cancel, null);
        dialogBuilder.enqueue();
    }
}
