/*
 * Request that ends hang-up hosting for a game by sending operate_type 2 with the game code. On
 * success it may show a toast with the last hang-up time in minutes. On failure it queues an
 * urgent prompt whose confirm button finishes the activity.
 */
package gaming.mobile;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.MobileActivity;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.net.MobileHangUpQuitResp;
import com.netease.android.cloudgame.network.SimpleHttp;

import app.gaming.notify.QuitPrompt;
import app.log.Logger;
import app.util.StringUtils2;

import gaming.util.GamingUtil;

public class MobileHangUpQuitRequest extends SimpleHttp.GroupRequest<MobileHangUpQuitResp> {

    public final MobileActivity activity;
    public final String gameCode;
    /**
     * 结束托管挂机失败时提示
     */
    public void onQuitFailed(int i, String msg) {
        // The confirm button goes through QuitDialogClickListener, which finishes the activity
        // stored on this request. urgent is set before enqueue so the queued prompt carries it.
        QuitPrompt.QuitOptions options = new QuitPrompt.QuitOptions(R.string.gaming_hang_up_cancel_failed)
                .withSure(R.string.gaming_hang_up_cancel_failed_confirm, new QuitDialogClickListener(this));
        options.urgent = true;
        options.enqueue();
        Logger.error("MobileActivity", "quitMobileHangUp failed, code = " + i + ", msg = " + msg);
    }

    public MobileHangUpQuitRequest(MobileActivity activity, String url, String gameCode) {
        super(url);
        this.activity = activity;
        this.gameCode = gameCode;
        params.put("operate_type", 2);
        params.put("game_code", this.gameCode);

        successListener = response -> {
            Logger.info("MobileActivity", StringUtils2.start("quitMobileHangUp success, getLastHangUpTime = ")
                    .append(response.getLastHangUpTime())
                    .append(", resp.isLastRead = ").append(response.isLastRead())
                    .toString());
            // The toast appears only when the last hang-up has not been read.
            if (!response.isLastRead()) {
                // The value is divided by 60 and rounded up: 61 gives 2 and 60 gives 1. A value of
                // 0 gives 0, so no toast is shown.
                int lastTime = (int) Math.ceil(response.getLastHangUpTime() / 60f);
                if (lastTime > 0) {
                    CGApp app = CGApp.INSTANCE;
                    GamingUtil.showToastText(CGApp.getApp().getString(R.string.gaming_hang_up_last_hang_up_time, lastTime));
                }
            }
        };
        failListener = this::onQuitFailed;
    }
}
