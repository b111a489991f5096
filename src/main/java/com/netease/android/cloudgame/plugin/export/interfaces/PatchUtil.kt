/*
 * Decides whether the full game APK or a patch may be downloaded, using free storage, remote flags
 * from MiniV1Config and values saved in MiniLocalStore. Free space comes from StatFs on the
 * external files directory, or the internal one as a fallback. The APK size comes from the
 * content_length_file preference keyed by the game URL, falling back to the size last saved under
 * patch_game_apk_size. A download counts as possible only when free bytes minus the size stay
 * strictly above the configured limit. isGamePatchAvailable and isGameAvailable keep their first
 * answer, while resolveSpaceType and refreshDownloadSpaceType measure again on each call.
 */
package com.netease.android.cloudgame.plugin.export.interfaces

import android.content.Context
import android.content.SharedPreferences
import android.os.StatFs
import app.network.ApiPaths
import com.netease.android.cloudgame.application.CGApp
import app.log.Logger
import app.mibetix.MiniLocalStore
import app.mibetix.MiniV1Config
import com.netease.android.cloudgame.network.SimpleHttp
import app.plugin.ServiceLocator
import com.netease.android.cloudgame.utils.Callback2
import ui.contract.PlaybackContract
import org.json.JSONObject

/**
 * Holds no state of its own apart from the two lazy properties; persistent values live in
 * MiniLocalStore and SharedPreferences.
 */
object PatchUtil {

    /**
     * The literals "disable" and "ymjh" differ, so the comparison is false and this always returns
     * 100.
     */
    @JvmStatic
    fun getPatchRefreshInterval(): Int {
        return if ("disable" == "ymjh") {
            1000
        } else {
            100
        }
    }

    /**
     * Reads the value saved under patch_progress; hasPatchProgress treats any positive value as
     * started progress.
     */
    @JvmStatic
    fun getPatchDownloadedSize(): Long {
        val progress = MiniLocalStore.INSTANCE.getLongWithContext(CGApp.getApplicationContext(), "patch_progress")
        Logger.log("PatchUtil", "getPatchDownloadedSize, $progress")
        return progress
    }

    // The first result is stored in the local store and reused afterwards
    val isGamePatchAvailable by lazy {
        // Once patch_storage_has_init is set, the saved verdict is returned, and true is used when
        // that verdict key is missing.
        if (MiniLocalStore.INSTANCE.getBooleanWithDefault("patch_storage_has_init", false)) {
            MiniLocalStore.INSTANCE.getBooleanWithDefault("patch_storage_is_available", true)
        } else {
            val gameUrl = MiniV1Config.INSTANCE.getGameOfficeUrl()
            val sharedPreferences = CGApp.getApplicationContext().getSharedPreferences(
                "content_length_file",
                Context.MODE_PRIVATE
            )
            // A positive size from the preference refreshes the saved copy, while 0 (no recorded
            // size for this URL) falls back to the last saved size.
            var apkSize = sharedPreferences.getLong(gameUrl, 0L)
            if (apkSize > 0L) {
                MiniLocalStore.INSTANCE.saveLong("patch_game_apk_size", apkSize)
            } else {
                apkSize = MiniLocalStore.INSTANCE.getLongWithContext(CGApp.getApplicationContext(), "patch_game_apk_size")
            }
            val patchSize: Long = apkSize
            // Index 1 selects the second array element, so totalSize = apkSize +
            // getElapsedMillis() from the PlaybackContract service.
            val totalSize = longArrayOf(patchSize, patchSize + ServiceLocator.get(PlaybackContract::class.java).getElapsedMillis())[1]
            // getExternalFilesDir returns null when external storage is unavailable; the internal
            // files directory is used instead.
            val external = CGApp.getApplicationContext().getExternalFilesDir(null) ?: CGApp.getApplicationContext().filesDir
            val statFs = StatFs(external.absolutePath)
            // Free bytes available to the app on that volume, computed as available blocks times
            // block size.
            val availableStorage = statFs.availableBlocksLong * statFs.blockSizeLong
            val configAvailableStorage = MiniV1Config.INSTANCE.getLimitAvailableMemory()
            // Strict comparison: with 5_000 free, a totalSize of 2_000 and a limit of 3_000, 3_000
            // > 3_000 is false, so storage is reported as unavailable.
            val isAvailable = (availableStorage - totalSize) > configAvailableStorage
            Logger.log("PatchUtil", buildString {
                append("isGamePatchStorageAvailable, ")
                append("availableStorage: ")
                append(availableStorage)
                append(", totalSize: ")
                append(totalSize)
                append(", configAvailableStorage: ")
                append(configAvailableStorage)
                append(", isAvailable: ")
                append(isAvailable)
            })
            // Both flags are written so that any later evaluation takes the first branch above
            // instead of measuring again.
            MiniLocalStore.INSTANCE.saveBoolean("patch_storage_has_init", true)
            MiniLocalStore.INSTANCE.saveBoolean("patch_storage_is_available", isAvailable)
            isAvailable
        }
    }

    @JvmStatic
    fun isPatchFunctionDisabled(): Boolean {
        // true && false evaluates to false, so this always returns false.
        return "disable" == "disable" && false
    }

    @JvmStatic
    fun isDevicePerformanceAllowed(): Boolean {
        return MiniLocalStore.INSTANCE.getBooleanWithDefault("patch_device_performance_allowed", true)
    }

    @JvmStatic
    fun checkRoleExistence(callback: Callback2<Boolean>) {
        // The literals differ, so only the else branch runs, and false reaches the callback later
        // through the main handler, never synchronously.
        if ("ymjh" == "disable") {
            // The server check runs only when the remote ymjh_exist_user value is 1; otherwise
            // false is returned synchronously.
            if (MiniV1Config.INSTANCE.getInt("mini", "ymjh_exist_user", 0) == 1) {
                Logger.log("PatchUtil", "checkRoleExistence enabled")
                val request = object : SimpleHttp.Request<String>(
                    ApiPaths.buildUrl("/api/v2/micro_user_account/role_existence")
                ) {}
                request.successListener = SimpleHttp.SuccessListener { responseText ->
                    CGApp.getMainHandler().post {
                        Logger.log("PatchUtil", "checkRoleExistence success: $responseText")
                        val jsonObject = JSONObject(responseText)
                        // A response without a "result" field counts as true.
                        val result = jsonObject.optBoolean("result", true)
                        callback.onResult(result)
                    }
                }
                // A failed request also reports true, posted to the main thread like the success
                // path.
                request.failListener = SimpleHttp.FailListener { _, _ ->
                    CGApp.getMainHandler().post {
                        callback.onResult(true)
                    }
                }
                SimpleHttp.GroupRequest.enqueue(request)
                return
            }
            Logger.log("PatchUtil", "checkRoleExistence disabled")
            callback.onResult(false)
        } else {
            CGApp.getMainHandler().post {
                callback.onResult(false)
            }
        }
    }

    @JvmStatic
    fun fetchDownloadSpaceType(): DownloadSpaceType {
        // This value is only used in the log line below.
        val isDisablePatch = MiniLocalStore.INSTANCE.getBooleanWithDefault("patch_game_disable_function", false)
        isPatchFunctionDisabled()
        // The result is DISABLE_DOWNLOAD only when disable_download_full_package is 1 and the
        // cached storage check failed; otherwise it is ONLY_GAME. Because isGameAvailable is lazy,
        // the storage part is fixed after its first read.
        val type = if (MiniV1Config.INSTANCE.getInt("mini", "disable_download_full_package", 0) == 1 && !isGameAvailable) {
            DownloadSpaceType.DISABLE_DOWNLOAD
        } else {
            DownloadSpaceType.ONLY_GAME
        }
        Logger.log("PatchUtil", "fetchDownloadSpaceType: $type, isDisablePatch: $isDisablePatch")
        return type
    }

    /**
     * Free storage is measured on the first read only; later reads return that answer even if the
     * free space changes.
     */
    val isGameAvailable by lazy { isGameStorageAvailable() }
    fun isGameStorageAvailable(): Boolean {
        val gameUrl: String = MiniV1Config.INSTANCE.getGameOfficeUrl()
        val sharedPreferences: SharedPreferences = CGApp.getApplicationContext().getSharedPreferences(
            "content_length_file",
            Context.MODE_PRIVATE
        )
        // Uses the same size lookup as isGamePatchAvailable, through getApkSize and setApkSize,
        // but without adding the playback value. Example: with 5_000 free, an apkSize of 1_500 and
        // a limit of 3_000, 3_500 > 3_000 gives true.
        var apkSize = sharedPreferences.getLong(gameUrl, 0L)
        if (apkSize > 0L) {
            apkSize.setApkSize()
        } else {
            apkSize = getApkSize()
        }
        val external = CGApp.getApplicationContext().getExternalFilesDir(null) ?: CGApp.getApplicationContext().filesDir
        val statFs = StatFs(external.absolutePath)
        val availableStorage = statFs.availableBlocksLong * statFs.blockSizeLong
        val configAvailableStorage = MiniV1Config.INSTANCE.getLimitAvailableMemory()
        val isAvailable = (availableStorage - apkSize) > configAvailableStorage
        Logger.log("PatchUtil", buildString {
            append("isGameStorageAvailable, ")
            append("availableStorage: ")
            append(availableStorage)
            append(", apkSize: ")
            append(apkSize)
            append(", configAvailableStorage: ")
            append(configAvailableStorage)
            append(", isAvailable: ")
            append(isAvailable)
        })
        return isAvailable
    }

    @JvmStatic
    fun getApkSizes(url: String): LongArray {
        val sharedPreferences: SharedPreferences = CGApp.getApplicationContext().getSharedPreferences(
            "content_length_file",
            Context.MODE_PRIVATE
        )
        // The result is [game size, patch size], and the url argument is the key into the
        // content_length_file preference.
        var largeApkSize = sharedPreferences.getLong(url, 0L)
        when (fetchDownloadSpaceType()) {
            DownloadSpaceType.ALL -> {
                if (largeApkSize > 0L) {
                    MiniLocalStore.INSTANCE.saveLong("patch_game_apk_size", largeApkSize)
                } else {
                    largeApkSize = MiniLocalStore.INSTANCE.getLongWithContext(CGApp.getApplicationContext(), "patch_game_apk_size")
                }
                val gameLength = largeApkSize
                // The patch length is the game size plus getElapsedMillis(), computed the same way
                // as totalSize in isGamePatchAvailable.
                val patchLength = gameLength + ServiceLocator.get(PlaybackContract::class.java).getElapsedMillis()
                return longArrayOf(gameLength, patchLength)
            }
            else -> {
                // Every other type gets the raw preference value in both slots, without the
                // saved-size fallback.
                return longArrayOf(largeApkSize, largeApkSize)
            }
        }
    }

    /**
     * Measures free space on every call, unlike the cached isGameAvailable.
     */
    @JvmStatic
    fun resolveSpaceType(): DownloadSpaceType {
        return if (!isGameStorageAvailable()) {
            DownloadSpaceType.YMJH_NO_SPACE
        } else {
            DownloadSpaceType.ALL
        }
    }

    @JvmStatic
    fun isPatchMode(): Boolean {
        val context: Context = CGApp.getApplicationContext()
        val sp = MiniLocalStore.cachedPrefs
            ?: context.getSharedPreferences("cg_mini_local", Context.MODE_PRIVATE).also { MiniLocalStore.cachedPrefs = it }
        return sp.getBoolean("patch_mini_apk_ready", false)
    }

    /**
     * True for ALL and YMJH_NO_SPACE, which are the two results of resolveSpaceType, and false for
     * any other type such as ONLY_GAME.
     */
    @JvmStatic
    fun hasSufficientSpace(type: DownloadSpaceType): Boolean = type == DownloadSpaceType.ALL || type == DownloadSpaceType.YMJH_NO_SPACE

    /**
     * Shares the patch_game_apk_size key with isGamePatchAvailable and getApkSizes.
     */
    fun getApkSize() = MiniLocalStore.INSTANCE.getLongWithContext(CGApp.getApplicationContext(), "patch_game_apk_size")

    /**
     * A member extension on Long, so it is called inside PatchUtil as size.setApkSize(), as
     * isGameStorageAvailable does.
     */
    fun Long.setApkSize() = MiniLocalStore.INSTANCE.saveLong("patch_game_apk_size", this)

    /**
     * Any positive saved progress counts as progress; 0 means none is recorded.
     */
    @JvmStatic
    fun hasPatchProgress(): Boolean = getPatchDownloadedSize() > 0L

    /** A type that fetches the patch (ALL, YMJH_NO_SPACE). */
    @JvmStatic
    fun isPatchDownload(type: DownloadSpaceType): Boolean = hasSufficientSpace(type)

    /** Like fetchDownloadSpaceType, but measures the free storage again. */
    @JvmStatic
    fun refreshDownloadSpaceType(): DownloadSpaceType {
        // Uses the same rule as fetchDownloadSpaceType, but the storage check here is not cached
        // between calls.
        val type = if (MiniV1Config.INSTANCE.getInt("mini", "disable_download_full_package", 0) == 1 && !isGameStorageAvailable()) {
            DownloadSpaceType.DISABLE_DOWNLOAD
        } else {
            DownloadSpaceType.ONLY_GAME
        }
        Logger.log("PatchUtil", "refreshDownloadSpaceType: $type")
        return type
    }

    /** Number of progress checkpoints saved while the full APK downloads; at least 1. */
    @JvmStatic
    fun getCacheSegmentCount(): Int = MiniV1Config.INSTANCE.getInt("mini", "download_cache_segment_count", 10).coerceAtLeast(1)

    /**
     * Returns false unless the mini config sets silent_download.
     */
    @JvmStatic
    fun isSilentDownloadEnabled(): Boolean = MiniV1Config.INSTANCE.getBoolean("mini", "silent_download", false)
}
