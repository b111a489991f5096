/*
 * A dialog that takes over the screen while a mini-game download runs in full-speed mode. It shows
 * progress, offers retry or exit, and dismisses itself once installing starts. On creation it
 * registers as a download listener, turns full speed on, posts ListenerFlag(true) and observes the
 * host lifecycle, and on dismissal it undoes each of these steps. Every downloader callback and
 * lifecycle resume goes through updateStatus, the only place that changes the status-dependent UI.
 * Progress is kept on a 0–1000 scale and shown as progress / 10 percent.
 */
package com.netease.android.cloudgame.gaming.view.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import app.context.AppContextHolder
import app.mibetix.MiniLocalStore
import app.mibetix.MiniV1Config
import app.event.EventBusHolder
import app.event.EventBusImpl
import app.cloud.game.core.gaming.databinding.GamingDialogFullSpeedNetworkDownloadBinding
import app.mini.download.MiniDownloadFactory
import app.mini.download.MiniDownloadData
import app.gaming.bridge.ConfirmClickListener
import app.log.Logger
import app.network.NetworkMonitor2
import com.netease.android.cloudgame.commonui.dialog.BaseDialog
import app.ui.dialog.DialogBuilder
import app.util.ActionCallback
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.config.MibeTix
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl
import com.netease.android.cloudgame.gaming.R
import com.netease.android.cloudgame.plugin.export.interfaces.DownloadSpaceType
import com.netease.android.cloudgame.plugin.export.interfaces.PatchUtil
import com.netease.android.cloudgame.utils.dp
import com.netease.android.cloudgame.utils.formatStringRes
import com.netease.android.cloudgame.utils.getColorRes
import com.netease.android.cloudgame.utils.getStringRes
import com.netease.android.cloudgame.utils.hideView
import com.netease.android.cloudgame.utils.onClick
import com.netease.android.cloudgame.utils.showView
import com.netease.android.cloudgame.utils.MiniUtils
import gaming.util.GamingUtil
import java.text.DecimalFormat

class FullSpeedDownloadDialog(activity : Activity, private var downloadStatus: Byte, private var initialProgress: Int, private var fileSize: Long,
                              private val miniDownload: MiniDownloadFactory.MiniDownloader, private val miniDownloadData: MiniDownloadData,
                              private val onDismissCallback: (() -> Unit)?):
        BaseDialog(activity, com.netease.android.cloudgame.commonui.R.style.AppTheme_DialogTheme),
        MiniDownloadFactory.MiniDownloadListener, LifecycleObserver {

    private val logTag = "FullSpeedDownloadDialog"
    /**
     * Zero until onError stores the downloader's code; the retry button reads it to choose between
     * restarting and calling miniDownload.onSuccess().
     */
    private var errorCode = 0
    private lateinit var binding : GamingDialogFullSpeedNetworkDownloadBinding
    /**
     * Fetched once when the dialog is built; canUseFullSpeed checks this value every time.
     */
    private val spaceType: DownloadSpaceType = PatchUtil.fetchDownloadSpaceType()
    /**
     * Null when the activity is not a LifecycleOwner; then onLifecycleResume is never registered
     * or called.
     */
    private val lifecycle: Lifecycle? = (activity as? LifecycleOwner)?.lifecycle

    /**
     * Posted on the event bus with true in onCreate and false in onDismiss, so subscribers can
     * tell whether the dialog is active.
     */
    class ListenerFlag(val enabled: Boolean)

    override fun onCreate(savedInstanceState: Bundle?) {
        binding = GamingDialogFullSpeedNetworkDownloadBinding.inflate(layoutInflater)
        contentView = binding.root

        /**
         * These are assigned before super.onCreate; because cancelOnTouchOutside is false, tapping
         * outside does not close the dialog.
         */
        contentLayoutParams = FrameLayout.LayoutParams(dp(343), ViewGroup.LayoutParams.WRAP_CONTENT)
        backgroundColor = com.netease.android.cloudgame.utils.getColorRes(R.color.white)
        cornerRadius = dp(16)
        cancelOnTouchOutside = false
        super.onCreate(savedInstanceState)
        Logger.i(logTag, "onCreate, $downloadStatus, $initialProgress, $fileSize")
        /**
         * The bar works in tenths of a percent, so 1000 is full and the label shows progress / 10.
         */
        binding.progressBar.max = 1000

        /**
         * The first button does two jobs: in the error state it retries, and otherwise it exits
         * full-speed mode by dismissing.
         */
        binding.exitFullSpeedDownloadBtn1.onClick {
            if (downloadStatus == STATUS_DOWNLOAD_ERROR) {
                if (errorCode == ERROR_DOWNLOAD_STALLED) {
                    // On the stalled error the download is started again rather than continued, so
                    // the bar is reset to zero.
                    miniDownload.start(activity, miniDownloadData, true, true)
                    setProgress(0)
                } else if (NetworkMonitor2.INSTANCE.isCellular()) {
                    val onConfirm = object : ActionCallback {
                        override fun onConfirm(result: Any?) {
                            miniDownload.onSuccess()
                        }

                        override fun onCancel(reason: Any?) {}
                    }
                    // ask before downloading the remaining size over mobile data
                    val sizeText = DecimalFormat("#.##").format(fileSize / 1.073741824E9) + "GB"
                    val prompt = activity.getString(R.string.gaming_download_by_mobile_data_prompt) + sizeText
                    val hostActivity = activity
                    // Colors only the trailing size text: it starts at prompt.length -
                    // sizeText.length and runs for sizeText.length characters.
                    val message = GamingUtil.createColoredText(prompt, prompt.length - sizeText.length, sizeText.length,
                        CGApp.getAppContext().getColor(R.color.common_dialog_foreground_color))
                    val okText = CGApp.getAppContext().getString(R.string.common_ok)
                    val cancelText = CGApp.getAppContext().getString(R.string.common_cancel)
                    val okListener = ConfirmClickListener(onConfirm)
                    val dialog = DialogBuilder(hostActivity)
                    dialog.message = message
                    dialog.positiveText = okText
                    dialog.positiveListener = okListener
                    dialog.positiveTextColor = -1
                    dialog.negativeText = cancelText
                    dialog.negativeListener = null
                    dialog.create()
                    dialog.show()
                } else {
                    miniDownload.onSuccess()
                }
            } else {
                dismiss()
            }
        }

        binding.exitFullSpeedDownloadBtn2.onClick {
            dismiss()
        }

        /**
         * Reads the text from MiniV1Config and falls back to the bundled string resource.
         */
        binding.contentTv.text = MiniV1Config.INSTANCE
            .getString("mini", "full_speed_download_text",
                getStringRes(com.netease.android.cloudgame.plugin.R.string.general_full_speed_download_info))
        if (MibeTix.isAttractFlowPlatformMatched()) {
            binding.titleTv.text = getStringRes(R.string.general_full_speed_downloading_attract_flow)
        }
        /**
         * initialProgress is a percent scaled to the 0–1000 bar, so 37 becomes 370.
         */
        setProgress(initialProgress * 10)

        /**
         * Registered before setFullSpeed and the status replay below, so callbacks they trigger
         * reach this dialog.
         */
        miniDownload.addListener(this)
        MiniLocalStore.INSTANCE.saveBoolean("has_enter_full_speed_download_mode", true)
        miniDownload.setFullSpeed(true)
        (EventBusHolder.bus as EventBusImpl).post(ListenerFlag(true))
        /**
         * Replays the status passed to the constructor. Statuses not listed here wait for
         * downloader callbacks.
         */
        when (downloadStatus) {
            STATUS_DOWNLOAD_PREPARED -> onPrepared()
            STATUS_DOWNLOAD_ERROR -> {
                if (errorCode == ERROR_DOWNLOAD_STALLED) {
                    miniDownload.start(activity, miniDownloadData, true, true)
                    setProgress(0)
                } else {
                    miniDownload.onSuccess()
                }
            }
            STATUS_DOWNLOAD_PAUSED -> miniDownload.onSuccess()
        }
        lifecycle?.addObserver(this)
    }

    /**
     * Called from onCreate for the prepared status and also as a downloader callback. A complete
     * file skips straight to the installing state, which dismisses the dialog.
     */
    override fun onPrepared() {
        if (miniDownload.isDownloadComplete()) {
            updateStatus(STATUS_INSTALLING)
        } else {
            updateStatus(STATUS_DOWNLOAD_PREPARED)
            miniDownload.start(context, miniDownloadData, false, true)
            val total: Long
            val progress: Long
            // In full-speed mode, the total and the downloaded bytes come from PatchUtil's patch
            // figures instead of the downloader.
            if (canUseFullSpeed()) {
                total = PatchUtil.getApkSizes(miniDownloadData.downloadUrl)[1]
                progress = PatchUtil.getPatchDownloadedSize()
            } else {
                // content length cached per url; without it no progress can be shown
                val contentLength = CGApp.getApplication()
                    .getSharedPreferences("content_length_file", Context.MODE_PRIVATE)
                    .getLong(miniDownloadData.downloadUrl, 0L)
                    .takeIf { it > 0L } ?: return
                total = contentLength
                // Only reached when a cached length above zero exists, so updateProgress is not
                // given a zero total on this path.
                progress = miniDownload.onPrepared()
            }
            updateProgress(progress, total)
        }
    }

    /**
     * Returns early when the status is unchanged, so repeated onDownloading calls leave the
     * drawable and button text untouched.
     */
    private fun updateStatus(newStatus: Byte) {
        if (downloadStatus == newStatus) {
            return
        }
        Logger.i(logTag, "update download status: $newStatus")

        downloadStatus = newStatus
        binding.run {
            when (downloadStatus) {
                STATUS_INSTALLING, STATUS_INSTALLED -> {
                    // Posted rather than called directly, so dismissal runs after the current
                    // callback returns.
                    root.post { dismiss() }
                }
                STATUS_DOWNLOAD_ERROR -> {
                    progressTv.setText(com.netease.android.cloudgame.utils.getStringRes(R.string.general_full_speed_error))
                    progressTv.setTextColor(0xFFFF3B30.toInt())
                    progressBar.progressDrawable = activity.getDrawable(R.drawable.enhance_upgrade_error_progress_bar_bg)
                    exitFullSpeedDownloadBtn1.setText(R.string.general_full_speed_retry)
                    // The second button is visible only in the error state; every other state
                    // hides it.
                    showView(exitFullSpeedDownloadBtn2)
                }
                else -> {
                    // The label comes from the bar's current value, so it shows the progress
                    // already set.
                    progressTv.setText(com.netease.android.cloudgame.utils.formatStringRes(R.string.general_full_speed_progress_info, progressBar.progress / 10))
                    progressTv.setTextColor(0xFF42C1FC.toInt())
                    progressBar.progressDrawable = activity.getDrawable(R.drawable.enhance_upgrade_progress_bar_bg)
                    exitFullSpeedDownloadBtn1.setText(R.string.general_exit_full_speed)
                    hideView(exitFullSpeedDownloadBtn2)
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onLifecycleResume() {
        Logger.i(logTag, "lifecycle resume, $downloadStatus")
        when (downloadStatus) {
            STATUS_INSTALLING, STATUS_INSTALLED -> {
                // Installed beats a complete file. If the package is missing and the file is
                // incomplete, the dialog is cancelled.
                if (MiniUtils.isPackageInstalledMini(context, miniDownloadData.appId)) {
                    updateStatus(STATUS_INSTALLED)
                } else if (miniDownload.isDownloadComplete()) {
                    updateStatus(STATUS_INSTALLING)
                } else {
                    Logger.i(logTag, "maybe uninstall or delete file")
                    cancel()
                }
            }
            STATUS_DOWNLOAD_PAUSED, STATUS_DOWNLOAD_ERROR -> {
                // A paused download always gets onSuccess(). An error gets it only when full speed
                // is unavailable, so a full-speed error waits for the retry button.
                if (!canUseFullSpeed() || downloadStatus != STATUS_DOWNLOAD_ERROR) {
                    miniDownload.onSuccess()
                }
            }
        }
    }

    override fun onStart(downloadData: MiniDownloadData?) {
        updateStatus(STATUS_DOWNLOADING)
    }

    override fun onError(errorCode: Int, message: String?) {
        Logger.i(logTag, "download error, code:$errorCode, message:$message")
        // Stored before updateStatus so the retry button sees the latest code.
        this.errorCode = errorCode
        updateStatus(STATUS_DOWNLOAD_ERROR)
    }

    override fun onPaused(downloaded: Long, total: Long) {
        updateStatus(STATUS_DOWNLOAD_PAUSED)
    }

    override fun onSuccess() {
        (AppContextHolder.getReporter() as ReporterImpl)
            .report("mini_full_speed_download_complete")
        updateStatus(STATUS_INSTALLING)
    }

    /**
     * Progress and fileSize change only when total is positive; the status changes on every call.
     */
    override fun onDownloading(downloaded: Long, total: Long) {
        updateStatus(STATUS_DOWNLOADING)
        if (total > 0) {
            updateProgress(downloaded, total)
            // Keeps the remaining byte count for the mobile-data prompt. For example, total 1000
            // and downloaded 400 leave 600.
            fileSize = total - downloaded
        }
    }

    override fun onResume() {
        updateStatus(STATUS_DOWNLOADING)
    }

    override fun onInstalled() {
        updateStatus(STATUS_INSTALLED)
    }

    private fun canUseFullSpeed(): Boolean {
        // Needs both enough space for this.spaceType and patch mode.
        return PatchUtil.hasSufficientSpace(this.spaceType) && PatchUtil.isPatchMode()
    }

    /**
     * Undoes onCreate's registrations so the downloader and lifecycle stop calling into this
     * dismissed dialog.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissCallback?.invoke()
        (EventBusHolder.bus as EventBusImpl).post(ListenerFlag(false))
        miniDownload.removeListener(this)
        lifecycle?.removeObserver(this)
    }

    private fun setProgress(progress: Int) {
        binding.run {
            // The label is rebuilt from the same value, so the bar and text always agree.
            progressBar?.progress = progress
            progressTv?.text = formatStringRes(R.string.general_full_speed_progress_info, progress / 10)
        }
    }

    private fun updateProgress(downloaded: Long, total: Long) {
        // The result is clamped to 0–999, so the bar never shows full before installing. For
        // example, 512 of 1024 gives 500 (50%), and 1024 of 1024 gives 1000, which is clamped to
        // 999 (99%). total must not be zero.
        setProgress(Math.max(Math.min(downloaded * 1000 / total, 999L), 0L).toInt())
    }

    companion object {
        // download states reported by the mini downloader
        private const val STATUS_DOWNLOAD_PREPARED: Byte = 1
        private const val STATUS_DOWNLOADING: Byte = 2
        private const val STATUS_DOWNLOAD_PAUSED: Byte = 3
        private const val STATUS_INSTALLING: Byte = 4
        private const val STATUS_DOWNLOAD_ERROR: Byte = 5
        private const val STATUS_INSTALLED: Byte = 6

        // error code after which the download is started again instead of resumed
        private const val ERROR_DOWNLOAD_STALLED = 4
    }

}
