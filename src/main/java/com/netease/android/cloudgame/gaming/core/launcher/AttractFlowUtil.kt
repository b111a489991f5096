/*
 * Shows a promotional dialog that points the user to a separate mini app and handles its two
 * buttons. The left button opens a configured link, hands a local APK path to MiniUtils when the
 * mini package is installed, or opens a download dialog. The right button shows an alert whose
 * action closes the dialog. Download data comes from either MibeTix or MiniV1Config, depending on
 * `isJumpLinkDownload`. A flag is set just before showing and cleared by the dismiss listener, so
 * that dialogs don't stack. Each step reports an event through ReporterImpl.
 */
package com.netease.android.cloudgame.gaming.core.launcher

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.log.Logger
import app.context.AppContextHolder
import com.netease.android.cloudgame.common.dialog.BaseDialog2
import app.mini.game.core.common.DialogAction
import app.util.AttractFlowDownloadUtils
import app.mini.download.MiniDownloadData
import app.mibetix.MiniV1Config
import app.plugin.ServiceLocator
import app.core.common.AccountPrefUtil
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.BaseDialog
import com.netease.android.cloudgame.config.MibeTix
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl
import com.netease.android.cloudgame.gaming.R
import com.netease.android.cloudgame.gaming.view.dialog.AttractFlowDownloadDialog
import com.netease.android.cloudgame.utils.MiniUtils
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getStringRes
import com.netease.android.cloudgame.utils.setOnSafeClick
import ui.contract.DialogContract
import java.io.File

/**
 * Mini 引流相关工具类
 *
 */
object AttractFlowUtil {

    /**
     * 默认的下载数据
     */
    private val defaultDownloadData = createDownloadData()

    /**
     * Reuses the data built when the object was initialised if it is valid; otherwise it rebuilds
     * from the current config on every call, so config that arrives later is still picked up.
     */
    fun getDownloadData(): MiniDownloadData {
        return if (defaultDownloadData.isValid()) {
            defaultDownloadData
        } else {
            createDownloadData()
        }
    }

    /**
     * In jump-link mode the package name and the A link come from MibeTix and the md5 is empty;
     * otherwise the package, URL and md5 all come from MiniV1Config.
     */
    private fun createDownloadData(): MiniDownloadData {
        val jumpLinkDownload = MibeTix.isJumpLinkDownload()
        return MiniDownloadData(
            if (jumpLinkDownload) {
                MibeTix.getNonEmptyValue("mini", "attract_flow_a_pkg_name", "")
            } else {
                MiniV1Config.getApkPackage()
            },
            if (jumpLinkDownload) {
                MibeTix.getAttractFlowADownloadLink()
            } else {
                MiniV1Config.INSTANCE.getGameOfficeUrl()
            },
            if (jumpLinkDownload) {
                ""
            } else {
                MiniV1Config.INSTANCE.getString("mini", "apk_md5", "")
            },
        )
    }

    /**
     * The flag is cleared however the dialog closes, so the next call can show it again.
     */
    private val dismissListener = DialogInterface.OnDismissListener {
        isShowingAttractFlowDialog = false
    }

    private var isShowingAttractFlowDialog = false

    fun showAttractFlowDialog(activity: Activity) {
        Logger.i(TAG, "showAttractFlowDialog, isShowingAttractFlowDialog: $isShowingAttractFlowDialog")

        // While a dialog is up, a second call returns before reporting "view_dl_pop".
        if (isShowingAttractFlowDialog) {
            return
        }

        (AppContextHolder.getReporter() as ReporterImpl).reportEvent("view_dl_pop")

        val dialog = BaseDialog2(activity, com.netease.android.cloudgame.commonui.R.style.AppTheme_DialogTheme).apply {
            layoutResId = R.layout.gaming_attract_flow_dialog
            cornerRadius = 4.dpToPx()
            windowMode = BaseDialog.WindowMode.WRAP
            contentView = null
        }
        // The view lookups below come after create(); each `!!` throws a NullPointerException if
        // the layout lacks that id.
        dialog.create()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val titleTv = dialog.findViewById<TextView>(R.id.title_tv)!!
        val descTv = dialog.findViewById<TextView>(R.id.desc_tv)!!
        val leftBtn = dialog.findViewById<Button>(R.id.left_btn)!!
        val rightBtn = dialog.findViewById<Button>(R.id.right_btn)!!
        titleTv.text = MibeTix.getNonEmptyValue("mini", "attract_flow_title", "")
        descTv.text = MibeTix.getNonEmptyValue("mini", "attract_flow_desc", "")
        leftBtn.text = MibeTix.getAttractFlowButtonText(getStringRes(R.string.gaming_attract_flow_go_start_play))
        rightBtn.text = MibeTix.getNonEmptyValue("mini", "attract_flow_payment_btn_text", getStringRes(R.string.gaming_attract_flow_pay_tips))
        // The left button needs attract flow to be enabled. The right button needs a platform
        // match, "pay" within `attract_flow_types` and support time enabled, e.g. "download,pay"
        // passes the substring check.
        leftBtn.visibility = if (MibeTix.isAttractFlowEnabled()) View.VISIBLE else View.GONE
        rightBtn.visibility = if (MibeTix.isAttractFlowPlatformMatched() &&
            MibeTix.getValueOrDefault("mini", "attract_flow_types", "").contains("pay") &&
            MibeTix.isSupportTimeEnabled()
        ) View.VISIBLE else View.GONE

        leftBtn.setOnSafeClick {
            // 存在跳转链接，进入跳转链接，否则进入下载弹窗
            if (MibeTix.isJumpLinkUrl()) {
                (AppContextHolder.getReporter() as ReporterImpl).reportEventWithParams("click_dl", mapOf("jump_url" to MibeTix.getAttractFlowBDownloadLink()))
                jumpToUrl(activity, MibeTix.getAttractFlowBDownloadLink())
            } else {
                (AppContextHolder.getReporter() as ReporterImpl).reportEventWithParams("click_dl", mapOf("download" to (if (MibeTix.isJumpLinkDownload()) MibeTix.getAttractFlowADownloadLink() else MiniV1Config.INSTANCE.getGameOfficeUrl())))

                // The path is "<external files dir>/enhance/<apk file name>". If
                // `getExternalFilesDir` returns null, the parent is null and File falls back to
                // the bare file name.
                if (MiniUtils.isPackageInstalledMini(activity, MiniUtils.getAttractFlowPkgName())) {
                    val local = File(
                        CGApp.getContext().getExternalFilesDir(null)?.absolutePath?.let { "$it${File.separator}" }
                            ?.let { "${it}enhance" },
                        AttractFlowDownloadUtils.getApkFileName(),
                    )
                    MiniUtils.launchOrInstallMini(
                        activity,
                        local,
                        MiniUtils.getAttractFlowPkgName(),
                    )
                } else {
                    // 下载弹窗
                    val downloadData = getDownloadData()
                    Logger.i(TAG, "handleAttractDownload, downloadData: $downloadData")
                    // Invalid data is only logged: no dialog is shown and "view_download_pop" is
                    // not reported.
                    if (downloadData.isValid()) {
                        val downloadDialog = AttractFlowDownloadDialog(activity, downloadData, null)
                        downloadDialog.setCancelable(false)
                        downloadDialog.setCanceledOnTouchOutside(false)
                        downloadDialog.show()
                        (AppContextHolder.getReporter() as ReporterImpl).reportEventWithParams("view_download_pop", mapOf("download" to (if (MibeTix.isJumpLinkDownload()) MibeTix.getAttractFlowADownloadLink() else MiniV1Config.INSTANCE.getGameOfficeUrl())))
                    } else {
                        Logger.w(TAG, "handleAttractDownload, downloadData invalid")
                    }
                }
            }
        }

        rightBtn.setOnSafeClick {
            (AppContextHolder.getReporter() as ReporterImpl).reportEvent("click_dl_pay")
            // 充值
            ServiceLocator.get(DialogContract::class.java).showAlert(
                activity,
                null,
                object : DialogAction {
                    // Dismissing here runs `dismissListener`, which resets the showing flag.
                    override fun call() {
                        dialog.dismiss()
                    }
                },
                null,
                -1,
            )
        }
        // The listener must be attached before show so that every dismissal clears the flag.
        dialog.setOnDismissListener(dismissListener)

        // Set immediately before show; from here until dismissal, `showAttractFlowDialog` is a
        // no-op.
        isShowingAttractFlowDialog = true
        dialog.show()
    }

    /**
     * Appends the user id, a fixed game code and the app version code as query parameters, then
     * opens the result with an ACTION_VIEW intent.
     */
    fun jumpToUrl(activity: Activity, url: String) {
        val user = String.format(
            "micro_user_id=%s&micro_game_code=%s&micro_version=%d",
            AccountPrefUtil.getInstance().getUserId(),
            "qrsj_mini_cn_1",
            CGApp.getAppInfo().versionCode,
        )
        // Picks the separator from whether a query already exists: "x?a=1" becomes
        // "x?a=1&micro_user_id=…", and "x" becomes "x?micro_user_id=…".
        val appendUrl = if (url.contains("?")) {
            "$url&$user"
        } else {
            "$url?$user"
        }
        Logger.i(TAG, "handleJumpUrl, url: $url, finalUrl: $appendUrl")
        // Any failure to start the activity, such as ActivityNotFoundException when nothing
        // handles the URL, is caught and logged instead of propagating.
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(appendUrl)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        } catch (e: Exception) {
            Logger.e(TAG, e)
        }
    }

    /**
     * Reports only when the platform matches; the event name depends on `isFullSpeed`, and the URL
     * comes from the current `getDownloadData()`.
     */
    fun onDownloadStart(isFullSpeed: Boolean) {
        if (MibeTix.isAttractFlowPlatformMatched()) {
            (AppContextHolder.getReporter() as ReporterImpl).reportEventWithParams(
                if (isFullSpeed) "click_run_dl_full_speed_download" else "click_run_dl_download",
                hashMapOf("download" to getDownloadData().downloadUrl),
            )
        }
    }

    /**
     * As a const val, TAG is inlined at compile time, so declaring it last doesn't affect its use
     * in the code above.
     */
    private const val TAG = "AttractFlowUtil"
}
