package app.mini.ui;

import android.view.View;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.utils.MiniUtils;

import java.io.File;

import core.kit.shared.app.service.mini.data.DisclaimerInfo;

/**
 * "Install now" in the full-package prompt: installs the downloaded full game
 * (enhance/cg_mini_game_apk), or launches it if it is installed by then.
 */
public final class InstallFullGameClick implements View.OnClickListener {
    public final MiniGameLauncher<?> launcher;
    public final DisclaimerInfo disclaimerInfo;

    public InstallFullGameClick(MiniGameLauncher<?> launcher, DisclaimerInfo disclaimerInfo) {
        this.launcher = launcher;
        this.disclaimerInfo = disclaimerInfo;
    }

    @Override
    public void onClick(View view) {
        File dir = CGApp.getContext().getExternalFilesDir(null);
        File apk = new File((dir != null ? dir.getAbsolutePath() : null) + File.separator + "enhance", "cg_mini_game_apk");
        MiniUtils.INSTANCE.relaunchOrInstall(launcher.context, apk, disclaimerInfo.packageName);
    }
}
