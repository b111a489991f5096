/*
 * Runnable that launches a background content-length fetch for the configured game office url.
 * When the mini download_office_switch flag is on, it also syncs the judge_low_performance_phone
 * setting. The fetch is only launched and not awaited, so the flag check runs right after it.
 */
package app.mini.ui;

import com.netease.android.cloudgame.config.CustomizeSettings;
import com.netease.android.cloudgame.network.ContentLengthCache$fetchContentLength$1;

import app.mibetix.MiniV1Config;
import app.task.TaskExecutor;

public final class CacheWarmer implements Runnable {
    public static final CacheWarmer instance = new CacheWarmer();

    @Override
    public final void run() {
        String gameOfficeUrl = MiniV1Config.INSTANCE.getGameOfficeUrl();
        TaskExecutor.INSTANCE.launch(new ContentLengthCache$fetchContentLength$1(gameOfficeUrl, null), null);
        if (MiniV1Config.INSTANCE.getBoolean("mini", "download_office_switch", false)) {
            CustomizeSettings.syncSettings$default(CustomizeSettings.instance, "judge_low_performance_phone", "qrsj_mini_cn_1", true, null, null, 24);
        }
    }
}
