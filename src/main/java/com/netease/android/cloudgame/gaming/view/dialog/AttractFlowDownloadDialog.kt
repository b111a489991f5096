/*
 * Shows a dialog that downloads the package described by task, tracks it through a byte status
 * machine, and lets the user install, launch or retry it. The downloader reports through listener
 * callbacks, each of which moves status via setStatus, which then redraws the view through
 * refreshUi. Byte counts go through updateProgress onto a 0–1000 bar. Activity resume and network
 * changes prod a paused or failed download, and activity resume also rechecks whether the package
 * is installed. The listeners and observer registered in onCreate are released in onDismiss, which
 * also destroys the downloader.
 */
package com.netease.android.cloudgame.gaming.view.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.netease.android.cloudgame.common.dialog.BaseDialog2
import app.log.Logger
import app.core.mini.databinding.AttractFlowDownloadBinding
import app.mini.download.MiniDownloadData
import app.mini.download.MiniDownloadFactory
import app.mibetix.MiniLocalStore
import app.mibetix.MiniV1Config
import app.network.NetworkMonitor2
import app.context.AppContextHolder
import app.util.AttractFlowDownloadUtils
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.config.MibeTix
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl
import com.netease.android.cloudgame.gaming.R
import com.netease.android.cloudgame.utils.MiniUtils
import com.netease.android.cloudgame.utils.color
import com.netease.android.cloudgame.utils.dp2px
import com.netease.android.cloudgame.utils.formatStringById
import com.netease.android.cloudgame.utils.getDrawableById
import com.netease.android.cloudgame.utils.getStringById
import com.netease.android.cloudgame.utils.setOnClickAction

class AttractFlowDownloadDialog(
    activity: Activity,
    private val task: MiniDownloadData,
    startPlayClickListener: View.OnClickListener?
) : BaseDialog2(activity, com.netease.android.cloudgame.commonui.R.style.AppTheme_DialogTheme),
    MiniDownloadFactory.MiniDownloadListener,
    NetworkMonitor2.Listener, LifecycleObserver {
    /**
     * Status codes are compared by value only; STATUS_PREPARE is the starting state.
     */
    private companion object {
        private const val TAG = "AttractFlowDownloadDialog"

        private const val STATUS_PREPARE: Byte = 0
        private const val STATUS_STARTING: Byte = 1
        private const val STATUS_DOWNLOADING: Byte = 2
        private const val STATUS_PAUSED: Byte = 3
        private const val STATUS_COMPLETE: Byte = 4
        private const val STATUS_ERROR: Byte = 5
        private const val STATUS_INSTALLED: Byte = 6
    }

    private lateinit var binding: AttractFlowDownloadBinding
    private val downloader = MiniDownloadFactory().createHandler(true)
    /**
     * Changed only through setStatus, so every change redraws the view.
     */
    private var status: Byte = STATUS_PREPARE
    /**
     * Holds the code from the latest onError and is read when the user taps retry.
     */
    private var errorCode = 0

    /**
     * Null when the activity is not a LifecycleOwner, in which case onLifecycleResume is never
     * called.
     */
    private val lifecycle: Lifecycle? = (activity as? LifecycleOwner)?.lifecycle

    /**
     * Marks the download finished in the local store, and onPrepared clears the same key when it
     * starts a new download.
     */
    override fun onSuccess() {
        setStatus(STATUS_COMPLETE)
        MiniLocalStore.INSTANCE.saveBoolean(AttractFlowDownloadUtils.attractFlowCompleteKey, true)
    }

    /**
     * If the downloader already holds a finished file, the dialog jumps straight to
     * STATUS_COMPLETE without starting a download.
     */
    override fun onPrepared() {
        if (downloader.isDownloadComplete) {
            setStatus(STATUS_COMPLETE)
        } else {
            setStatus(STATUS_STARTING)
            MiniLocalStore.INSTANCE.saveBoolean(AttractFlowDownloadUtils.attractFlowCompleteKey, false)
            downloader.start(context, task, false, true)
            // Reads a length cached per download URL; 0 means none is cached, so the bar keeps its
            // initial 0 until onDownloading reports.
            val totalLength = CGApp.getApplication().getSharedPreferences(
                "content_length_file",
                Context.MODE_PRIVATE
            ).getLong(task.downloadUrl, 0L)
            if (totalLength > 0) {
                updateProgress(downloader.onPrepared(), totalLength)
            }
        }
    }

    /**
     * The binding must exist before setProgress and refreshUi run, because both write to it.
     */
    override fun onCreate(bundle: Bundle?) {
        val view = layoutInflater.inflate(R.layout.gaming_attract_flow_download_dialog, null, false)
        // 绑定布局中的控件，缺少控件时抛出异常
        fun missingView(id: Int) =
            NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        val centerBtn = view.findViewById<Button>(R.id.center_btn) ?: throw missingView(R.id.center_btn)
        val closeBtn = view.findViewById<ImageView>(R.id.close_btn) ?: throw missingView(R.id.close_btn)
        val progressBar = view.findViewById<ProgressBar>(R.id.progress_bar) ?: throw missingView(R.id.progress_bar)
        val progressTv = view.findViewById<TextView>(R.id.progress_tv) ?: throw missingView(R.id.progress_tv)
        val topText = view.findViewById<TextView>(R.id.top_text) ?: throw missingView(R.id.top_text)
        binding = AttractFlowDownloadBinding(
            view as ConstraintLayout, centerBtn, closeBtn, progressBar, progressTv, topText
        )

        contentView = binding.root
        contentLayoutParams = FrameLayout.LayoutParams(dp2px(343), FrameLayout.LayoutParams.WRAP_CONTENT)
        backgroundColor = color(R.color.white)
        cornerRadius = dp2px(16)
        cancelOnTouchOutside = false
        super.onCreate(bundle)

        // The bar counts per mille: 1000 is full, and setProgress shows progress / 10 as the
        // percentage text.
        binding.progressBar.max = 1000

        binding.closeBtn.setOnClickAction {
            dismiss()
        }

        // Only STATUS_COMPLETE, STATUS_ERROR and STATUS_INSTALLED act here; refreshUi disables the
        // button in every other state.
        binding.centerBtn.setOnClickAction {
            when (status) {
                STATUS_COMPLETE -> {
                    MiniUtils.installApkWithChannel(context, downloader.file, task.appId)
                    (AppContextHolder.getReporter() as ReporterImpl).report(
                        "click_download_confirm", mapOf(
                            "download" to if (MibeTix.instance.isJumpLinkDownload) MibeTix.instance.attractFlowADownloadLink else MiniV1Config.INSTANCE.getGameOfficeUrl()
                        )
                    )
                }
                // For any error code other than 4, the retry makes the same downloader.onSuccess()
                // call that resume and network changes use.
                STATUS_ERROR -> {
                    // 错误码 4 时重新开始下载
                    if (errorCode == 4) {
                        downloader.start(activity, task, true, true)
                        setProgress(0)
                    } else {
                        downloader.onSuccess()
                    }
                    (AppContextHolder.getReporter() as ReporterImpl).report(
                        "click_download_retry", mapOf(
                            "download" to if (MibeTix.instance.isJumpLinkDownload) MibeTix.instance.attractFlowADownloadLink else MiniV1Config.INSTANCE.getGameOfficeUrl()
                        )
                    )
                }
                STATUS_INSTALLED -> {
                    MiniUtils.launchOrInstallMini(context, downloader.file, task.appId)
                }
            }
        }

        setProgress(0)
        refreshUi()

        // The listener is added before init so that callbacks triggered by init reach this dialog.
        downloader.addListener(this)

        NetworkMonitor2.instance.register(this)

        downloader.init(context, task)

        lifecycle?.addObserver(this)
    }

    /**
     * Runs each time the host activity resumes, for example after the user returns from the
     * installer.
     */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
    fun onLifecycleResume() {
        Logger.info(TAG, "lifecycle resume")
        when (status) {
            STATUS_PAUSED, STATUS_ERROR -> downloader.onSuccess()
            // If the package is no longer installed and the file is no longer complete, nothing is
            // left to offer, so the dialog is cancelled.
            STATUS_COMPLETE, STATUS_INSTALLED -> {
                // 校正状态
                val ins = MiniUtils.isPackageInstalledMini(context, task.appId)
                if (ins) {
                    setStatus(STATUS_INSTALLED)
                } else {
                    if (downloader.isDownloadComplete) {
                        setStatus(STATUS_COMPLETE)
                    } else {
                        Logger.info(TAG, "maybe uninstall or delete file")
                        cancel()
                    }
                }
            }
        }
    }

    override fun onNetworkConnected() {}

    override fun onNetworkDisconnected() {}

    /**
     * Only records the code and switches state, and the user decides whether to retry.
     */
    override fun onError(code: Int, message: String?) {
        Logger.info(
            TAG,
            "download error, code:$code, message:$message"
        )
        errorCode = code
        setStatus(STATUS_ERROR)
    }

    override fun onDownloading(currentLength: Long, totalLength: Long) {
        updateProgress(currentLength, totalLength)
    }

    /**
     * Both this callback and onStart map to STATUS_DOWNLOADING, so a repeat call is dropped by
     * setStatus.
     */
    override fun onResume() {
        setStatus(STATUS_DOWNLOADING)
    }

    override fun onInstalled() {
        setStatus(STATUS_INSTALLED)
    }

    override fun onStart(task: MiniDownloadData) {
        setStatus(STATUS_DOWNLOADING)
    }

    /**
     * The lengths are ignored, and the bar keeps its last value until refreshUi resets it.
     */
    override fun onPaused(currentLength: Long, totalLength: Long) {
        setStatus(STATUS_PAUSED)
    }

    /**
     * Only this network callback acts, resuming a paused or failed download, and connect and
     * disconnect do nothing.
     */
    override fun onNetworkChanged() {
        Logger.info(TAG, "network changed")
        when (status) {
            STATUS_PAUSED, STATUS_ERROR -> downloader.onSuccess()
        }
    }

    /**
     * Resets the bar to 0 for every state except complete and installed, so live progress comes
     * back only through later onDownloading calls.
     */
    private fun refreshUi() {
        val s = this.status
        when (s) {
            STATUS_INSTALLED, STATUS_COMPLETE -> binding.progressBar.progress =
                binding.progressBar.max
            else -> binding.progressBar.progress = 0
        }
        binding.progressBar.progressDrawable = getDrawableById(
            if (s == STATUS_ERROR) {
                R.drawable.enhance_upgrade_error_progress_bar_bg
            } else {
                R.drawable.enhance_upgrade_progress_bar_bg
            }
        )
        binding.progressTv.setTextColor(
            (if (s == STATUS_ERROR) {
                0xFFFF3B30
            } else {
                0xFF42C1FC
            }).toInt()
        )
        when (s) {
            STATUS_INSTALLED -> {
                binding.topText.text = getStringById(R.string.gaming_attract_flow_download_complete)
                binding.progressTv.text = getStringById(R.string.gaming_attract_flow_download_done)
                binding.centerBtn.text =
                    MibeTix.instance.getAttractFlowButtonText(getStringById(R.string.gaming_attract_flow_go_start_play))
                binding.centerBtn.isEnabled = true
            }
            STATUS_COMPLETE -> {
                binding.topText.text = getStringById(R.string.gaming_attract_flow_download_complete)
                binding.progressTv.text = getStringById(R.string.gaming_attract_flow_download_done)
                binding.centerBtn.text =
                    MibeTix.instance.getAttractFlowButtonText(getStringById(R.string.gaming_attract_flow_go_start_play))
                binding.centerBtn.isEnabled = true
            }
            // topText is left unchanged here, so it keeps the text of the previous state.
            STATUS_ERROR -> {
                binding.centerBtn.text = getStringById(R.string.general_full_speed_retry)
                binding.centerBtn.isEnabled = true
                binding.progressTv.text = getStringById(R.string.gaming_attract_flow_download_error)
            }
            else -> {
                binding.topText.text = getStringById(R.string.gaming_attract_flow_downloading)
                binding.centerBtn.text =
                    MibeTix.instance.getAttractFlowButtonText(getStringById(R.string.gaming_attract_flow_go_start_play))
                binding.centerBtn.isEnabled = false
            }
        }
    }

    /**
     * Without the equality check, a repeated callback such as onStart after onResume would rerun
     * refreshUi and zero a bar already showing progress.
     */
    private fun setStatus(status: Byte) {
        if (this.status == status) return
        Logger.info(
            TAG,
            "update download status: $status"
        )
        this.status = status
        refreshUi()
    }

    /**
     * Undoes every registration made in onCreate.
     */
    override fun onDismiss(di: DialogInterface?) {
        super.onDismiss(di)
        downloader.removeListener(this)
        downloader.destroy()
        NetworkMonitor2.instance.unregister(this)
        lifecycle?.removeObserver(this)
    }

    private fun setProgress(progress: Int) {
        binding.progressBar.progress = progress
        binding.progressTv.text =
            formatStringById(R.string.gaming_attract_flow_download_progress_param, progress / 10)
    }

    private fun updateProgress(currentSize: Long, totalSize: Long) {
        // Scales to per mille and clamps to 0..1000: for example 250 of 1000 bytes gives 250
        // (shown as 25), and 3000 of 2000 gives 1500, clamped to 1000.
        setProgress((currentSize * 1000 / totalSize).coerceAtMost(1000L).coerceAtLeast(0L).toInt())
    }
}
