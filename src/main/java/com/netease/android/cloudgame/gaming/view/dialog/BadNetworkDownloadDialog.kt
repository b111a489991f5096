/*
 * Shows a download dialog for the app in miniDownloadData when the network is poor, with a
 * progress bar, a message and one or two buttons that change with the download state. The dialog
 * owns a downloader: it registers as its listener in onCreate, calls init, and onPrepared then
 * either marks the file complete or starts the download. Downloader callbacks, network changes and
 * the host activity's resume all funnel into setStatus, which redraws the views through
 * refreshViews. onDismiss unregisters every listener and destroys the downloader.
 */
package com.netease.android.cloudgame.gaming.view.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.gaming.R
import app.common.base.core.gaming.databinding.GamingDialogBadNetworkDownloadBinding
import com.netease.android.cloudgame.utils.MiniUtils
import com.netease.android.cloudgame.utils.color
import com.netease.android.cloudgame.utils.dp
import com.netease.android.cloudgame.utils.getText
import com.netease.android.cloudgame.utils.setClickAction
import app.mini.download.MiniDownloadData
import app.mini.download.MiniDownloadFactory
import app.util.StringUtils2
import com.netease.android.cloudgame.commonui.dialog.BaseDialog
import app.mibetix.MiniV1Config
import app.log.Logger
import app.network.NetworkMonitor2

/**
 * The dialog listens to three sources at once: its own downloader, NetworkMonitor2 and the host
 * activity's lifecycle, if the activity is a LifecycleOwner.
 */
class BadNetworkDownloadDialog(context: Activity, private val miniDownloadData: MiniDownloadData,
                               private val clickListener: View.OnClickListener?
) : BaseDialog(context, com.netease.android.cloudgame.commonui.R.style.AppTheme_DialogTheme),
    MiniDownloadFactory.MiniDownloadListener, NetworkMonitor2.Listener, LifecycleObserver {

    private lateinit var binding: GamingDialogBadNetworkDownloadBinding
    // 1 starting, 2 running, 3 paused, 4 downloaded, 5 failed, 6 installed
    private var status: Byte = 0
    /**
     * Set only when this dialog receives byte progress; onSuccess uses it to decide on automatic
     * install.
     */
    private var hasProgress = false

    private val downloadTask: MiniDownloadFactory.MiniDownloader =
        MiniDownloadFactory().createHandler(false)
    private val lifecycle: Lifecycle? = (activity as? LifecycleOwner)?.lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        binding = GamingDialogBadNetworkDownloadBinding.inflate(layoutInflater)
        contentView = binding.root
        contentLayoutParams = FrameLayout.LayoutParams(dp(294), FrameLayout.LayoutParams.WRAP_CONTENT)
        backgroundColor = color(R.color.white)
        cornerRadius = dp(16)
        super.onCreate(savedInstanceState)

        // Progress is kept in tenths of a percent; setProgressPercent divides by 10 for the text,
        // so 537 shows as 53.
        binding.progressBar.max = 1000

        binding.leftBtn.setClickAction {
            dismiss()
            clickListener?.onClick(it)
        }
        binding.rightBtn.setClickAction {
            // Status 6 relaunches or installs and status 4 installs, both keeping the dialog open;
            // any other status dismisses and forwards the click like the left button.
            when (status) {
                6.toByte() -> {
                    MiniUtils.relaunchOrInstall(context, downloadTask.getFile(), miniDownloadData.appId)
                }
                4.toByte() -> {
                    MiniUtils.installApkWithChannel(context, downloadTask.getFile(), miniDownloadData.appId)
                }
                else -> {
                    dismiss()
                    clickListener?.onClick(it)
                }
            }
        }

        // Status is still 0 here, so the views get the else branch: download tips, retry text and
        // a hidden left button.
        setProgressPercent(0)
        refreshViews()

        // Listeners are attached before init, so any callback that init raises reaches this
        // dialog.
        downloadTask.addListener(this)
        NetworkMonitor2.instance.addListener(this)

        downloadTask.init(context, miniDownloadData)
        lifecycle?.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onLifecycleResume() {
        Logger.info("BadNetworkDownloadDialog", "lifecycle resume")
        // Checks again after the user returns, for example from the installer. A finished file
        // that is now installed moves to 6; a finished file still on disk stays at 4. Statuses 0
        // to 2 are left alone.
        when (status) {
            4.toByte(), 6.toByte() -> {
                if (MiniUtils.isPackageInstalledMini(context, miniDownloadData.appId)) {
                    setStatus(6)
                } else {
                    if (downloadTask.isDownloadComplete()) {
                        setStatus(4)
                    } else {
                        // 不清楚是什么时候发生的，可能用户主动清除了文件
                        Logger.info("BadNetworkDownloadDialog", "maybe uninstall or delete file")
                        cancel()
                    }
                }
            }
            // Paused or failed downloads are handed back to the downloader's onSuccess, as
            // onNetworkChanged does.
            3.toByte(), 5.toByte() -> {
                downloadTask.onSuccess()
            }
        }
    }

    private fun setProgressPercent(i: Int) {
        binding.progressBar.progress = i
        binding.progressTv.text = getText(R.string.gaming_bad_network_download_progress_param, i / 10)
    }

    private fun refreshViews() {
        // Only finished states (4 and 6) hide the progress bar and its text.
        if (status == 4.toByte()
            || status == 6.toByte()) {
            binding.progressBar.visibility = View.GONE
            binding.progressTv.visibility = View.GONE
        } else {
            binding.progressBar.visibility = View.VISIBLE
            binding.progressTv.visibility = View.VISIBLE
        }
        when (status) {
            4.toByte() -> {
                binding.contentTv.text = getText(R.string.gaming_bad_network_download_install_tips)
                binding.leftBtn.visibility = View.VISIBLE
                binding.leftBtn.text = getText(R.string.gaming_network_test_retry)
                binding.rightBtn.text = getText(R.string.gaming_install_right_now)
            }
            6.toByte() -> {
                binding.contentTv.text = getText(R.string.gaming_bad_network_download_launch_tips)
                binding.leftBtn.visibility = View.VISIBLE
                binding.leftBtn.text = getText(R.string.gaming_network_test_retry)
                binding.rightBtn.text = getText(R.string.common_ok)
            }
            else -> {
                binding.contentTv.text = getText(R.string.gaming_bad_network_download_tips)
                binding.leftBtn.visibility = View.GONE
                binding.rightBtn.text = getText(R.string.common_retry)
            }
        }
    }

    private fun setStatus(s: Byte) {
        // Repeated callbacks with the same status neither log nor redraw.
        if (status == s) {
            return
        }
        Logger.info("BadNetworkDownloadDialog", "update download status: $s")
        status = s
        refreshViews()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        // Detaches from every source and destroys the downloader, so no callback reaches a
        // dismissed dialog.
        super.onDismiss(dialog)
        downloadTask.removeListener(this)
        downloadTask.destroy()
        NetworkMonitor2.instance.removeListener(this)
        lifecycle?.removeObserver(this)
    }

    override fun onPrepared() {
        // A file already complete skips the download and goes straight to status 4, leaving
        // hasProgress false.
        if (downloadTask.isDownloadComplete()) {
            setStatus(4)
        } else {
            setStatus(1)

            // The flag is cleared before starting; onSuccess sets it back to true.
            MiniV1Config.INSTANCE.saveBoolean("mini_store","is_download_complete",false)
            downloadTask.start(context, miniDownloadData, false, false)
            // content length cached for this url, if known
            val totalSize = CGApp.getApp().getSharedPreferences("content_length_file", Context.MODE_PRIVATE)
                .getLong(miniDownloadData.downloadUrl, 0L).takeIf { it > 0L }
            // With no cached length, or a length of 0, no initial progress is drawn until
            // onDownloading reports one. Otherwise the value returned by downloadTask.onPrepared()
            // is taken as the bytes already downloaded.
            if (totalSize != null) {
                updateProgress(downloadTask.onPrepared(), totalSize)
            }
        }
    }

    fun onDownloadPending() {
    }

    fun onDownloadResumed() {
    }

    override fun onDownloading(downloadedSize: Long, totalSize: Long) {
        hasProgress = true
        updateProgress(downloadedSize, totalSize)
    }

    private fun updateProgress(download: Long, total: Long) {
        // Clamps the per-mille value to 0..1000. For example, 3,000,000 of 4,000,000 bytes gives
        // 750 and shows 75; a download larger than its total shows 1000.
        setProgressPercent(StringUtils2.atLeast(StringUtils2.atMost(download * 1000 / total, 1000L), 0L).toInt())
    }

    override fun onResume() {
        setStatus(2)
    }

    override fun onError(errCode: Int, msg: String?) {
        Logger.error("BadNetworkDownloadDialog", "download error, code:$errCode, message:$msg")
        setStatus(5)
    }

    override fun onInstalled() {
        setStatus(6)
    }

    override fun onStart(downloadData: MiniDownloadData?) {
        setStatus(2)
    }

    override fun onPaused(downloadedSize: Long, totalSize: Long) {
        setStatus(3)
    }

    override fun onSuccess() {
        setStatus(4)
        MiniV1Config.INSTANCE.saveBoolean("mini_store","is_download_complete",true)
        // Installs automatically only when bytes arrived during this dialog's life.
        if (hasProgress) {
            // 未下载直接判定是安装包时，跳过自动安装
            MiniUtils.installApkWithChannel(context, downloadTask.getFile(), miniDownloadData.appId)
        }
    }

    override fun onNetworkChanged() {
        Logger.info("BadNetworkDownloadDialog", "network changed")
        // A network change retries only paused (3) or failed (5) downloads.
        if (status == 3.toByte()
            || status == 5.toByte()) {
            downloadTask.onSuccess()
        }
    }
}
