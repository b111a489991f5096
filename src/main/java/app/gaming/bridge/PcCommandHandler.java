/*
 * Parses space-separated text commands sent to the game view and acts on two codes. Code 108
 * handles a screenshot: two failure markers produce toasts, and any other argument is downloaded
 * as an image with the current game code. Code 112 reports the server's generated frame rate to
 * the runtime's RTC reporter. Other codes, malformed numbers and commands that arrive while the
 * view is detached are ignored.
 */
package app.gaming.bridge;

import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.IRtcReporter;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.context.AppContextHolder;
import app.gaming.netstats.GamingContext;
import app.log.Logger;
import app.mini.download.LiteVideoDownloader;
import gaming.util.GamingUtil;

/**
 * 解析PC端程序发来的命令，如截屏下载、服务端帧率上报
 */
public final class PcCommandHandler implements GameViewCallback {
    /**
     * Created on the first 108 command and reused after that.
     */
    public LiteVideoDownloader imageDownloader;

    public GamingContext runtime = null;

    @Override
    public void onShow(FrameLayout view, String eventText) {
    }

    @Override
    public void onState(boolean enableVideo, boolean enableAudio) {
    }

    public final void handleCommand(@Nullable String cmd, FrameLayout view) {
        if (cmd == null || TextUtils.isEmpty(cmd)) {
            return;
        }
        Logger.debugFormat("GeneralPCServerInputHandler", "handleCmd %s", cmd);

        if (!ViewCompat.isAttachedToWindow(view)) return;

        // Example: "112 60" gives code 112 and arg0 "60"; a third token would go into pointText.
        String[] parts = cmd.split(" ");
        int code = -1;
        if (parts.length >= 1 && TextUtils.isDigitsOnly(parts[0])) {
            try {
                // isDigitsOnly accepts an empty first token, from a leading space, and numbers too
                // large for an int, so parseInt can still throw; code then stays -1 and no case
                // matches.
                code = Integer.parseInt(parts[0]);
            } catch (NumberFormatException e) {
                Logger.warn("unknown command", parts[0], e);
            }
        }

        String arg0 = "";
        String pointText = "";
        if (parts.length >= 2) {
            arg0 = parts[1];
        }
        if (parts.length >= 3) {
            pointText = parts[2];
        }

        switch (code) {
            case 108:
                Logger.verbose("GeneralPCServerInputHandler", "handleDownloadImage: " + arg0);
                if (imageDownloader == null) {
                    imageDownloader = new LiteVideoDownloader();
                }
                // limit_reached also reports a "screenshot_frequency" event.
                if (arg0.contains("limit_reached")) {
                    GamingUtil.showStatusToastRes(R.string.gaming_screen_shot_frequency_msg);
                    ((ReporterImpl) AppContextHolder.getReporter()).report("screenshot_frequency", null);
                } else if (arg0.contains("upload_fp_fail")) {
                    GamingUtil.showStatusToastRes(R.string.gaming_screen_shot_pc_failed_msg);
                } else {
                    GamingContext runtime = GamingUtil.getRuntime(view.getContext());
                    RuntimeRequest startupInfo = runtime.getRequest();

                    // Without a startup request, the download uses an empty game code.
                    String gameCode = startupInfo != null ? startupInfo.gameCode : "";
                    imageDownloader.downloadPic(view.getContext(), arg0, gameCode, false);
                }
                break;
            case 112:
                long fps = ExtFunctionsKt.parseLong(arg0);
                // The runtime is resolved from the view once and kept for later frame-rate
                // reports.
                if (runtime == null && view.getContext() != null) {
                    runtime = GamingUtil.getRuntime(view.getContext());
                }
                if (runtime != null) {
                    runtime.getRtcReporter().reportProp(IRtcReporter.RtcProp.server_generate_fps, fps);
                }
                break;
        }
    }
}
