/*
 * Launcher screen built around MiniQuickView, which fills the whole window. When FloatingContract
 * reports floating enabled and l.v0 returns false, onCreate reports the protocol dialog and shows
 * the floating window. Without floating, it calls l.A and notifies AppCore directly.
 * protocolChecker, set in onCreate, decides in onResume whether the view is refreshed, and onPause
 * hides the login entry.
 */
package com.netease.android.cloudgame.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.enhance.analysis.ReportLevel;
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.mini.MiniQuickView;

import app.plugin.ServiceLocator;
import d.a.a.a.b.home.ui.BaseActivity;
import ui.contract.FloatingContract;
import ui.contract.PlatformContract;
import app.core.AppCore;
import d.a.a.a.mini.FloatingCallback;
import app.context.AppContextHolder;
import app.plugin.account.AccountPref;

import gaming.util.l;

public final class QuickActivity  extends BaseActivity {

    public MiniQuickView quickView;
    public FloatingContract protocolChecker;

    @Override
    public void onCreate(@org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A second launcher start into an existing task is finished before any view or report is
        // set up, leaving quickView and protocolChecker null.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intent.getAction())) {
                finish();
                return;
            }
        }
        l.q0(this);

        ServiceLocator.get(PlatformContract.class).createLifecycleHelper(this);
        quickView = new MiniQuickView(this);
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT
        );

        setContentView(quickView, layoutParam);
        // The contract is kept only when floating is enabled, and null marks the path where no
        // floating window is shown.
        protocolChecker = ServiceLocator.get(FloatingContract.class).isFloatingEnabled() ? ServiceLocator.get(FloatingContract.class) : null;

        if (protocolChecker != null) {
            // 日志上报
            if (!l.v0(this)) {
                ((ReporterImpl) AppContextHolder.getReporter())
                        .report(ReportLevel.URGENT, "mini_protocol_dialog");
                protocolChecker.showFloatingWindow(QuickActivity.this, new FloatingCallback(this));
            }
        } else {
            if (!l.v0(this)) {
                l.A(this);
                AppCore.INSTANCE.onPrivacyAgreed();
            }
        }

        ((ReporterImpl) AppContextHolder.getReporter()).report(ReportLevel.URGENT, "mini_open_app");
        if (!AccountPref.getInstance().isLoggedIn()) {
            ((ReporterImpl) AppContextHolder.getReporter()).report(ReportLevel.NORMAL, "mini_login");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // quickView is null when onCreate returned early for a duplicate launch.
        if (quickView != null) {
            quickView.setLoginEntryVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // && binds tighter than ||, so the view refreshes when there is no checker, or when there
        // is one and l.v0 returns true. With a checker and l.v0 false, the refresh is skipped.
        if (protocolChecker != null && l.v0(this) || protocolChecker == null) {
            if (quickView != null) {
                quickView.refreshState();
            }
        }
    }

}
