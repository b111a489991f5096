/*
 * Drives the in-app upgrade dialog from check to install. checkUpgrade asks the upgrade service
 * for a response. When an upgrade exists, showUpgradeDialog reuses or creates a single
 * CommonDialog2 and fills it. The DownloadListener callbacks then rewrite that same dialog's
 * buttons as the download moves through progress, pause, success or error. The activity and
 * upgradeResponse fields are read back by InstallClick and RetryDownloadClick. Every show() call
 * in this class goes through showDialog, which also strips the negative button for forced updates.
 */
package app.mini.ui;

import android.app.Activity;
import android.view.View;

import com.netease.android.cloudgame.commonui.dialog.BaseDialog;
import com.netease.android.cloudgame.enhance.upgrade.UpgradeResponse;
import com.netease.android.cloudgame.mini.R;

import app.context.AppContextHolder;
import app.upgrade.UpgradeManager;
import app.ui.dialog.CommonDialog2;
import com.netease.android.cloudgame.application.CGApp;
import app.util.StringUtils2;
import gaming.util.GamingUtil;
import unnamed.UpgradeClickListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class UpgradeDialogManager implements UpgradeManager.DownloadListener {
    /**
     * Assigned on every checkUpgrade call, even when null or finishing.
     */
    public Activity activity;
    /**
     * Copied from the response only when the dialog is filled, which is skipped while the dialog
     * is already showing.
     */
    public boolean isForceUpdate;
    /**
     * Nothing in this class assigns it. UpgradeDismissListener runs it on dismiss and then clears
     * it.
     */
    public Function0<Unit> onDismissCallback;
    /**
     * Created on the first dialog request and reused for every later state.
     */
    public CommonDialog2 upgradeDialog;
    /**
     * The last response passed to showUpgradeDialog. It stays null until then, and a null makes
     * RetryDownloadClick rerun the whole check.
     */
    public UpgradeResponse upgradeResponse;

    public static final void access$showUpgradeDialog(final UpgradeDialogManager upgradeDialogManager, UpgradeResponse upgradeResponse2, final Activity activity2) {
        upgradeDialogManager.upgradeResponse = upgradeResponse2;
        if (upgradeDialogManager.upgradeDialog == null) {
            upgradeDialogManager.upgradeDialog = new CommonDialog2(activity2);
        }
        CommonDialog2 commonDialog2 = upgradeDialogManager.upgradeDialog;
        // If the dialog is already showing, only upgradeResponse changes. Title, buttons and the
        // force flag keep their current values before it is shown again.
        if (commonDialog2 != null && !commonDialog2.isShowing()) {
            upgradeDialogManager.isForceUpdate = upgradeResponse2.forceUpdate;
            commonDialog2.setTitleRes(R.string.mini_upgrade_title);
            commonDialog2.content = upgradeResponse2.tips;
            commonDialog2.setPositiveButton(R.string.mini_upgrade_sure, new UpgradeClickListener(0, upgradeDialogManager, upgradeResponse2));
            commonDialog2.setNegativeButton(R.string.mini_upgrade_ignore, new UpgradeClickListener(1, upgradeDialogManager, upgradeResponse2));
            commonDialog2.dismissListener = new UpgradeDismissListener(upgradeDialogManager, upgradeResponse2);
            // Back press, outside touch and cancel are all turned off and buttons don't
            // auto-dismiss, so the dialog closes only when code calls dismiss.
            commonDialog2.cancelOnBackPressed = false;
            commonDialog2.setCanceledOnTouchOutside(false);
            commonDialog2.setCancelable(false);
            commonDialog2.setCanceledOnTouchOutside(false);
            commonDialog2.dismissOnButtonClick = false;
        }
        upgradeDialogManager.showDialog(true);
    }

    // The listener argument is ignored; callers always get no result listener.
    public static void checkUpgradeDefaults$default(UpgradeDialogManager upgradeDialogManager, Activity activity2, boolean isManual, UpgradeResultListener upgradeResultListener, int mask) {
        // Bit 2 of mask forces isManual to false; any other mask, such as RetryDownloadClick's 4,
        // keeps the passed value.
        upgradeDialogManager.checkUpgrade(activity2, (mask & 2) != 0 ? false : isManual, null);
    }

    @Override
    public void onPause() {
        CommonDialog2 commonDialog2 = this.upgradeDialog;
        if (commonDialog2 != null) {
            // A paused download offers resume, plus a cancel button that dismisses the dialog.
            commonDialog2.setPositiveButton(R.string.mini_upgrade_resume_download, new ResumeDownloadClick(commonDialog2));
            commonDialog2.setNegativeButton(R.string.mini_upgrade_cancel, new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    BaseDialog dialog = UpgradeDialogManager.this.upgradeDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }
        // With false, the dialog is shown only if it is already showing, so a hidden dialog stays
        // hidden while download events arrive.
        showDialog(false);
    }

    @Override
    public void onResume() {
    }

    public final void checkUpgrade(final Activity activity2, final boolean isManual, final UpgradeResultListener upgradeResultListener) {
        this.activity = activity2;
        // With a null or finishing activity, no check is made and the listener never hears back.
        if (activity2 != null && !activity2.isFinishing()) {
            UpgradeManager.Service service = UpgradeManager.service;
            UpgradeManager.UpgradeCallback callback = new UpgradeManager.UpgradeCallback() {
                @Override
                public final void onResponse(UpgradeResponse upgradeResponse) {
                    // The listener is told first, even when the dialog is then suppressed.
                    UpgradeResultListener listener = upgradeResultListener;
                    if (listener != null) {
                        listener.onUpgradeResult(upgradeResponse.isNewVersion, upgradeResponse.hasUpgrade);
                    }
                    if (upgradeResponse.hasUpgrade) {
                        // Only automatic checks of optional updates consult the preference. Forced
                        // or manual checks always reach the dialog. For example, versionCode 120
                        // reads the key is_show_in_version_120.
                        if (!upgradeResponse.forceUpdate && !isManual) {
                            int versionCode = CGApp.getAppInfo().versionCode;
                            // The stored flag suppresses the dialog for this version on automatic checks.
                            if (AppContextHolder.getContext().getSharedPreferences("ENHANCE_UPGRADE", 0).getBoolean("is_show_in_version_" + versionCode, false)) {
                                return;
                            }
                        }
                        UpgradeDialogManager.access$showUpgradeDialog(UpgradeDialogManager.this, upgradeResponse, activity2);
                    } else if (isManual) {
                        GamingUtil.showToast(R.string.mini_newest_version);
                    }
                }
            };
            DownloadErrorCallback downloadErrorCallback = new DownloadErrorCallback(upgradeResultListener);
            ((UpgradeManager.ServiceImpl) service).checkUpgrade(activity2, "qrsj_mini_cn", !isManual, callback, downloadErrorCallback);
        }
    }

    @Override
    public void onStart(UpgradeResponse upgradeResponse2) {
    }

    @Override
    public void onProgressChanged(long downloaded, long total) {
        final CommonDialog2 commonDialog2 = this.upgradeDialog;
        if (commonDialog2 != null && commonDialog2.isShowing()) {
            // Multiplying by 100 before dividing keeps whole percentages. For example, 512 of 2048
            // bytes gives 51200 / 2048 = 25. total must not be zero, because long division by zero
            // throws ArithmeticException.
            final String progressText = StringUtils2.concat("下载中(", (int) ((((long) 100) * downloaded) / total), "%)");
            final PauseDownloadClick pauseDownloadClick = new PauseDownloadClick(commonDialog2, progressText);
            commonDialog2.positiveText = progressText;
            commonDialog2.positiveListener = pauseDownloadClick;
            // While downloading, the negative button only dismisses the dialog; nothing here stops
            // the download.
            commonDialog2.setNegativeButton(R.string.mini_upgrade_ground, new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    BaseDialog dialog = UpgradeDialogManager.this.upgradeDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }
        showDialog(false);
    }

    @Override
    public void onSuccess() {
        CommonDialog2 commonDialog2 = this.upgradeDialog;
        if (commonDialog2 != null) {
            // Each success builds a new InstallClick, so its click count starts again from zero.
            commonDialog2.setPositiveButton(R.string.mini_upgrade_install, new InstallClick(commonDialog2, this));
            commonDialog2.setNegativeButton(R.string.mini_upgrade_cancel, new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    BaseDialog dialog = UpgradeDialogManager.this.upgradeDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }
        showDialog(false);
    }

    @Override
    public void onError(int code, String message) {
        CommonDialog2 commonDialog2 = this.upgradeDialog;
        if (commonDialog2 != null) {
            // A failed download offers retry, which reuses the stored response when there is one.
            commonDialog2.setPositiveButton(R.string.mini_upgrade_retry_download, new RetryDownloadClick(commonDialog2, this));
            commonDialog2.setNegativeButton(R.string.mini_upgrade_cancel, new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    BaseDialog dialog = UpgradeDialogManager.this.upgradeDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }
        showDialog(false);
    }

    public final void showDialog(boolean forceShow) {
        // The negative button is cleared again on every call, because each state handler sets one
        // just before calling this.
        if (this.isForceUpdate) {
            CommonDialog2 commonDialog2 = this.upgradeDialog;
            if (commonDialog2 != null) {
                commonDialog2.negativeText = "";
                commonDialog2.negativeListener = null;
            }
        }
        if (forceShow || (this.upgradeDialog != null && this.upgradeDialog.isShowing())) {
            CommonDialog2 commonDialog22 = this.upgradeDialog;
            if (commonDialog22 != null) {
                commonDialog22.show();
            }
        }
    }

    /**
     * Two-way outcome that UpgradeCallbackAdapter picks from the hasUpgrade flag.
     */
    public interface UpgradeActionListener {
        void onConfirm();

        void onDecline();
    }

    /**
     * Receives both flags from a response; DownloadErrorCallback reports the pair (true, false) on
     * failure.
     */
    public interface UpgradeResultListener {
        void onUpgradeResult(boolean isNewVersion, boolean hasUpgrade);
    }
}
