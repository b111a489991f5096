/*
 * Runs a serial download queue for short videos and, separately, downloads a single screenshot
 * image. A video request is throttled and then either started or queued; startDownload first
 * reuses a cached file with the same URL and size, and otherwise downloads into the external cache
 * through one shared DownloadTask2. On success, onFileReady optionally copies the file to the
 * public Downloads folder and then calls finishCurrent, which resets the progress state and starts
 * the next queued item. Progress and completion are published on the event bus as IntBoolPair
 * values, but only for videos saved to the gallery.
 */
package app.mini.download

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import app.context.AppContextHolder
import app.event.EventBus2
import app.event.EventBusHolder
import app.gaming.launch.SpeedTestPrefs
import app.log.Logger
import app.mibetix.MiniV1Config
import app.download.DownloadCallback2
import app.download.DownloadRequest
import app.download.DownloadTask
import app.download.DownloadTask2
import app.network.NetworkMonitor2
import app.task.TaskExecutor
import com.eldanex.storage.GsonUtils
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl
import com.netease.android.cloudgame.gaming.R
import com.netease.android.cloudgame.gaming.download.AbstractDownloader
import com.netease.android.cloudgame.utils.isSameString
import gaming.util.GamingUtil
import ui.popup.config.IntBoolPair
import java.io.File
import java.util.HashMap
import java.util.LinkedList
import java.util.concurrent.Callable

class LiteVideoDownloader : AbstractDownloader<String>() {
    @JvmField
    val logTag = "CommonDownloader"

    private val queue = LinkedList<VideoData>()
    /**
     * Maps a source URL to a pair of cached file path and byte length. A cached entry is reused
     * only if the file still exists with exactly that length.
     */
    private val downloadedFiles = HashMap<String, Pair<String, Long>>()

    /**
     * True from downloadImpl until finishCurrent runs. While it is true, new requests are queued
     * instead of started.
     */
    private var downloading = false
    private var lastStartTime = 0L

    private var progress = 0
    private var videoTask: DownloadTask? = null

    /**
     * Drops invalid requests and any request made less than 1000 ms after the last accepted one.
     * For example, requests at t=0, 500 and 1200 ms: the first and the third are accepted, and the
     * second is dropped without moving lastStartTime.
     */
    override fun setListener(videoData: VideoData) {
        if (!videoData.isValid()) {
            return
        }
        if (System.currentTimeMillis() - lastStartTime < 1000) {
            return
        }
        // The one-time toast for the first gallery save is controlled by a persisted flag, so it
        // is shown once per install rather than once per session.
        if (videoData.saveGallery && !MiniV1Config.INSTANCE.getBoolean(
                "mini_store", "lite_video_first_download", false
            )
        ) {
            GamingUtil.showToastText(CGApp.getContext().getString(R.string.gaming_lite_video_first_download))
            MiniV1Config.INSTANCE.saveBoolean("mini_store", "lite_video_first_download", true)
        }
        lastStartTime = System.currentTimeMillis()
        if (queue.isEmpty() && !downloading) {
            startDownload(videoData)
        } else {
            queue.offer(videoData)
        }
    }

    private var screenshotTask: DownloadTask? = null
    /**
     * Saves the image at imgData to Downloads as ncg_image_<millis>.jpg and reports a
     * screenshot_save event with the game code. An empty imgData does nothing.
     */
    override fun start(imgData: String, gameCode: String, saveToAlbum: Boolean) {
        imgData as String
        if (TextUtils.isEmpty(imgData)) {
            return
        }
        val directory =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val destFilePath = directory.absolutePath + "/ncg_image_" + System.currentTimeMillis() + ".jpg"
        Logger.info(logTag, "realScreenShot destFilePath: $destFilePath")
        (AppContextHolder.reporter() as ReporterImpl).report(
            "screenshot_save",
            hashMapOf("game_code" to gameCode)
        )

        screenshotTask = GamingUtil.createMediaController()
        (screenshotTask as DownloadTask2).enqueue(DownloadRequest(imgData, destFilePath))
        (screenshotTask as DownloadTask2?)?.callback =
            ScreenshotDownloadCallback(this, destFilePath, saveToAlbum)
    }

    /**
     * Each start, including a retry after a network loss, calls handler.onStart again.
     */
    private fun startDownload(videoData: VideoData) {
        videoData.handler?.onStart()

        val exist = downloadedFiles[videoData.url]
        if (exist?.first != null) {
            val existFile = File(exist.first)
            if (existFile.exists() && existFile.length() == exist.second) {
                onFileReady(existFile, videoData)
                return
            } else {
                downloadedFiles.remove(videoData.url)
            }
        }

        // Persists the request as JSON so an interrupted gallery save is recorded. finishCurrent
        // clears it when called with true.
        if (videoData.saveGallery) {
            MiniV1Config.INSTANCE.saveString(
                "mini_store", "lite_video_unfinished", GsonUtils.toJSONString(videoData)
            )
        }

        val destFilePath = StringBuilder().apply {
            val cacheFile = File(CGApp.getApp().externalCacheDir, "download_cache")
            // A plain file named download_cache would block mkdirs, so it is deleted first so that
            // the directory can be created.
            if (cacheFile.exists() && cacheFile.isFile) {
                cacheFile.delete()
            }
            if (!cacheFile.exists()) {
                cacheFile.mkdirs()
            }
            append(cacheFile.absolutePath).append(File.separator)
                .append(newFileName())
            Logger.info(logTag, "doDownloadLiteVideo destFilePath: $this")
        }.toString()
        downloadImpl(
            videoData.url, destFilePath, videoData.size, videoData.saveGallery, videoData.isTip, videoData
        )
    }

    /**
     * Resets the progress event, progress and downloading, then starts the next queued item.
     */
    private fun finishCurrent(clearUnfinished: Boolean) {
        (EventBusHolder.eventBus as EventBus2).post(IntBoolPair(0, false))
        progress = 0
        downloading = false
        if (clearUnfinished) {
            MiniV1Config.INSTANCE.saveString("mini_store", "lite_video_unfinished", "")
        }
        if (queue.isNotEmpty()) {
            queue.poll()?.also {
                startDownload(it)
            }
        }
    }

    private fun downloadImpl(
        url: String, filePath: String, size: Long, saveGallery: Boolean, isTip: Boolean, videoData: VideoData
    ) {
        // Posts progress 0 with true so listeners see a gallery download begin.
        if (saveGallery) {
            (EventBusHolder.eventBus as EventBus2).post(IntBoolPair(0, true))
        }
        downloading = true
        progress = 0
        // One task is reused for all videos, and each call replaces its callback. This matches the
        // serial queue, which runs only one download at a time.
        if (videoTask == null) {
            videoTask = GamingUtil.createMediaController()
        }
        // Caps the speed at a configured fraction of the measured bandwidth, with 0.8 as the
        // default when the value is missing or not a number. For example, a bandwidth of
        // 10,000,000 becomes a limit of 8,000,000.
        val maxBandwidthPercent = MiniV1Config.INSTANCE.getRawString(
            "lite_video_download", "max_bandwidth_percent"
        )?.toFloatOrNull() ?: 0.8f
        (videoTask as DownloadTask2?)?.enqueue(
            DownloadRequest(
                url, filePath, (SpeedTestPrefs.getBandwidth() * maxBandwidthPercent).toLong()
            )
        )
        (videoTask as DownloadTask2?)?.callback = object : DownloadCallback2 {
            override fun onSuccess(file: File?) {
                if (file != null && file.exists()) {
                    downloadedFiles[url] = Pair(file.absolutePath, file.length())
                }
                onFileReady(file, videoData)
            }

            override fun onProgress(current: Long, total: Long) {
                // The percentage uses the expected size from the request, not the total passed in.
                // For example, current 2,500,000 with size 10,000,000 gives 25.
                val newProgress = (current.toDouble() / size.toDouble() * 100).toInt()
                // An event is posted only when the percentage rises, so repeated or falling values
                // send nothing.
                if (progress < newProgress && saveGallery) {
                    (EventBusHolder.eventBus as EventBus2).post(IntBoolPair(newProgress, true))
                }
                progress = newProgress
                downloading = true
            }

            override fun onFail(errorCode: Int, retryCount: Long) {
                Logger.error(logTag, "download failed, $errorCode")
                // The partial file is removed before any retry, so a restart begins with no
                // leftover file.
                File(filePath).delete()
                // Without network, wait and retry once it is back; otherwise give up
                if (!NetworkMonitor2.isConnected()) {
                    // After 5000 ms the network is checked again. If it is back, startDownload is
                    // called on the same item, which checks the cache again.
                    CGApp.getMainHandler().postDelayed({
                        if (!NetworkMonitor2.isConnected()) {
                            if (isTip) {
                                GamingUtil.showStatusToastRes(R.string.gaming_lite_video_save_failure)
                            }
                            finishCurrent(saveGallery)
                            videoData.handler?.onFail(errorCode, retryCount)
                        } else {
                            startDownload(videoData)
                        }
                    }, 5000)
                } else {
                    if (isTip) {
                        GamingUtil.showStatusToastRes(R.string.gaming_lite_video_save_failure)
                    }
                    finishCurrent(saveGallery)
                    videoData.handler?.onFail(errorCode, retryCount)
                }
            }

            override fun checkFile(file: File?): Boolean {
                // The shared task accepts a file only if its absolute path equals this request's
                // destination.
                return isSameString(filePath, file?.absolutePath)
            }

            override fun onTotalSize(totalSize: Long) {
            }

            override fun onPaused(pos: Long) {
            }
        }
    }

    private fun onFileReady(file: File?, videoData: VideoData) {
        Logger.info(
            logTag, "download success, file?.absolutePath: ${file?.absolutePath} "
        )
        // The copy to Downloads runs on the executor and overwrites any file with the same name.
        // The result callback then asks the media scanner to index the file and shows a toast.
        if (videoData.saveGallery) {
            TaskExecutor.executor.execute(object : Callable<File?> {
                override fun call(): File? {
                    return try {
                        val filePath = File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                            file?.name ?: newFileName()
                        )
                        fun getActualFile(): File {
                            return file?.copyTo(filePath, true) ?: filePath
                        }
                        getActualFile()
                    } catch (e: Exception) {
                        Logger.exception(logTag, e)
                        null
                    }
                }
            }, object : TaskExecutor.ResultCallbackItem<File?> {
                override fun onResult(o: File?) {
                    if (o == null) {
                        if (videoData.isTip) {
                            GamingUtil.showStatusToastRes(R.string.gaming_lite_video_save_failure)
                        }
                        return
                    }
                    AppContextHolder.appContext().sendBroadcast(
                        Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(
                                o as File
                            )
                        )
                    )

                    GamingUtil.showSuccessToastRes(R.string.gaming_lite_video_save_success)
                }
            })
        }
        // Runs right away without waiting for the gallery copy, so the next queued download can
        // start while the copy is still running.
        finishCurrent(videoData.saveGallery)
        if (file != null) {
            videoData.handler?.onSuccess(file)
        }
    }

    private fun newFileName(): String {
        // The name is based on the current time in milliseconds, so two names created within the
        // same millisecond would be the same.
        return "ncg_video_${System.currentTimeMillis()}.mp4"
    }

    override fun isCompleted(): Boolean {
        return true
    }

    override fun isRunning(): Boolean {
        return true
    }
}
