/*
 * Splash-style launcher screen. onCreate shows the splash layout, registers the activity as a
 * GameLauncher status listener and reports open and login events, and onDestroy removes the
 * listener again. Launcher failures that carry a message are passed to l.H1. Rotation shows or
 * hides the cover view, and the two View-taking callbacks call into PlatformContract and
 * DialogContract through ServiceLocator.
 */
package com.netease.android.cloudgame.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.netease.android.cloudgame.enhance.analysis.ReportLevel;
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;
import com.netease.android.cloudgame.libapp.R;

import app.plugin.ServiceLocator;
import d.a.a.a.b.home.ui.BaseActivity;
import ui.contract.DialogContract;
import ui.contract.PlatformContract;
import app.core.AppCore;
import app.context.AppContextHolder;
import app.plugin.account.AccountPref;
import app.log.Logger;

import gaming.util.l;

public final class MiniActivity extends BaseActivity implements GameLauncher.LauncherStatusListener {

    private static final String TAG = "SplashActivity";

    public View coverView;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // coverView stays null when onCreate returned early for a duplicate launcher start.
        if (coverView != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                coverView.setVisibility(View.VISIBLE);
            } else {
                // Hiding is posted to the view's queue and runs on a later pass of the main
                // looper, while portrait shows the cover at once.
                coverView.post(new HideViewRunnable(coverView));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 已有任务时重复从桌面启动，直接关闭

        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intent.getAction())) {
                finish();
                return;
            }
        }

        l.q0(this);

        // When l.v0 returns false, l.A runs and AppCore is told of privacy agreement right away.
        // Unlike QuickActivity, there is no floating-window step here.
        if (!l.v0(this)) {
            l.A(this);
            AppCore.INSTANCE.onPrivacyAgreed();
        }

        setContentView(R.layout.splash_activity);
        coverView = findViewById(R.id.app_cover);

        ((GameLauncher.LauncherRegistry) GameLauncher.instance).listeners.add(this);
        ServiceLocator.get(PlatformContract.class).createLifecycleHelper(this);


        ((ReporterImpl) AppContextHolder.getReporter()).report(ReportLevel.URGENT, "mini_open_app");
        // mini_open_app is sent for each created instance, and mini_login only while no account is
        // logged in.
        if (!AccountPref.getInstance().isLoggedIn()) {
            ((ReporterImpl) AppContextHolder.getReporter()).report(ReportLevel.NORMAL, "mini_login");
        }
    }

    /**
     * The listener must be removed because GameLauncher.instance is static and would otherwise
     * keep this destroyed activity reachable and receiving status callbacks.
     */
    @Override
    public void onDestroy() {
        ((GameLauncher.LauncherRegistry) GameLauncher.instance).listeners.remove(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void userCenter(View view) {
        ServiceLocator.get(PlatformContract.class).reset();
    }

    public final void vip(View view) {
        // Hands DialogContract, this activity and the two PayCallback actions to l.I1, with the
        // other arguments passed as given.
        l.I1(ServiceLocator.get(DialogContract.class), this, null, PayCallback.NOOP, PayCallback.CANCEL, null, 16, null);
    }

    @Override
    public void onStatusChanged(GameLauncher.LauncherStatus status, int progress, GameLauncher.LauncherDetail detail) {
        Logger.info(TAG, "onGameLauncherStatus " + status);
        // A message reaches l.H1 only for FAIL with a detail whose own status is not QUEUING,
        // whose code is not 1208 and whose message is non-empty. For example, FAIL with code 1208
        // is only logged.
        if (status == GameLauncher.LauncherStatus.FAIL) {
            if (detail != null && detail.status != GameLauncher.LauncherStatus.QUEUING) {
                if (detail.code != 1208 && !TextUtils.isEmpty(detail.message)) {
                    l.H1(detail.message);
                }
            }
        }
    }
}
