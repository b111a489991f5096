/*
 * Saves screenshots and lite videos behind a storage-permission gate, then hands each off to the
 * controller's start or setListener. downloadPic checks and records the game code and, until the
 * user has once confirmed, asks through a confirm dialog before going on, keeping the answer in
 * shared preferences. Both download paths pass their deferred action to
 * checkPermissionAndGoToReal. That method asks the InstallContract service for an installer for
 * WRITE_EXTERNAL_STORAGE, wired to a rationale dialog and a grant callback. The grant callback
 * runs the action only when the requesting controller reports isRunning, and otherwise shows a
 * toast.
 */
package com.netease.android.cloudgame.gaming.download

import android.Manifest
import android.content.Context
import android.text.TextUtils
import android.view.View
import app.util.ActionCallback
import app.core.dialog.PermissionDialogs
import app.log.Logger
import app.mini.download.DownloadController
import app.mini.download.VideoData
import app.plugin.ServiceLocator
import ui.contract.ControllerReadyCallback
import ui.contract.FeatureController
import ui.contract.InstallContract
import ui.contract.LoadCallback
import app.context.AppContextHolder
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl
import com.netease.android.cloudgame.gaming.R
import com.netease.android.cloudgame.utils.reportValue
import gaming.util.GamingUtil

abstract class AbstractDownloader<T> : DownloadController<T> {

    /**
     * Set by each downloadPic call with a non-empty code, even when that call then returns early
     * because isRunning is false.
     */
    @JvmField
    var gameCode: String? = null

    /**
     * Holds the stored answer in memory. Once true, later calls skip the preference read; while
     * false, the preference is read again on every call.
     */
    @JvmField
    var screenDialogShown = false

    override fun downloadPic(context: Context, urlOrName: T, gameCode: String, isMobile: Boolean) {
        Logger.info("AbstractDownloader", "downloadPic: url: $urlOrName, gameCode: $gameCode")
        if(TextUtils.isEmpty(gameCode)) return
        this.gameCode = gameCode
        if (!isRunning) return
        // The "save screenshot?" dialog is shown only once; the answer is remembered in preferences.
        if (!screenDialogShown) {
            // Mode 0 is Context.MODE_PRIVATE. The key stays false until the confirm button is
            // pressed.
            screenDialogShown = CGApp.getContext().getSharedPreferences("gaming_screenshot_dialog", 0).getBoolean("screen_dialog_showed", false)
        }
        if(!screenDialogShown) {
            (AppContextHolder.reporter() as ReporterImpl)
                .report(
                    "screenshot_ask",
                    hashMapOf("game_code" to reportValue(gameCode))
                )
            // The second button gets a null listener, so declining leaves the flag false and the
            // dialog is asked again on the next screenshot.
            PermissionDialogs.showConfirmDialog(
                GamingUtil.getActivity(context)!!,
                context.getString(R.string.gaming_player_just_screen_shot),
                context.getString(R.string.gaming_is_save_screen_shot),
                context.getString(R.string.gaming_quit_sure),
                context.getString(R.string.gaming_virtual_setting_give_up),
                View.OnClickListener {
                    (AppContextHolder.reporter() as ReporterImpl)
                        .report(
                            "screenshot_confirm",
                            hashMapOf("game_code" to reportValue(gameCode))
                        )
                    checkPermissionAndGoToReal(context) {
                        start(urlOrName, gameCode, isMobile)
                    }
                    // The flag is stored whenever confirm is pressed, whether or not the
                    // permission is later granted and start runs.
                    screenDialogShown = true
                    CGApp.getContext().getSharedPreferences("gaming_screenshot_dialog", 0).edit().putBoolean("screen_dialog_showed", true).apply()
                },
                null
            ).show()
            return
        }
        checkPermissionAndGoToReal(context) {
            start(urlOrName, gameCode, isMobile)
        }
    }

    override fun downloadLiteVideo(context: Context, videoData: VideoData) {
        Logger.info("AbstractDownloader", "downloadLiteVideo: url: $videoData")
        // Returns without any permission request when videoData.isValid or isCompleted is false.
        if (!videoData.isValid) return
        if (!isCompleted) return
        checkPermissionAndGoToReal(context) {
            setListener(videoData)
        }
    }

    /**
     * Builds no dialog itself. The installer decides when to call
     * StorageRationaleListener.onLoaded and when to call
     * PermissionGrantCallback.onControllerReady, which runs realAction.
     */
    fun checkPermissionAndGoToReal(context: Context, realAction: () -> Unit) {
        Logger.info("AbstractDownloader", "checkPermissionAndGoToReal")
        ServiceLocator.get(InstallContract::class.java)
            .createInstaller(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                StorageRationaleListener(context),
                PermissionGrantCallback(realAction),
                GamingUtil.getActivity(context)
            )

    }

    /**
     * Shows the storage rationale dialog and passes the user's choice back to the installer's
     * ActionCallback through the two listeners.
     */
    class StorageRationaleListener(private val context: Context) : LoadCallback {
        override fun onLoaded(request: ActionCallback) {
            PermissionDialogs.showRequestDialog(
                GamingUtil.getActivity(context)!!,
                R.string.common_permission_storage_title,
                R.string.common_permission_storage_request_tip,
                PermissionClickListener(0, request),
                PermissionClickListener(1, request)
            ).show()
        }

        // Kind 0 continues the permission request, kind 1 cancels it.
        class PermissionClickListener(
            private val kind: Int,
            private val target: ActionCallback
        ) : View.OnClickListener {
            override fun onClick(view: View) {
                when (kind) {
                    0 -> {
                        target.onConfirm(true)
                    }
                    
                    1 -> {
                        target.onCancel(null)
                    }
                    else -> {
                        throw NullPointerException()
                    }
                }
            }
        }
    }

    class PermissionGrantCallback(private val onGranted: () -> Unit) : ControllerReadyCallback {
        /**
         * The action runs only when requester.isRunning is true; otherwise nothing is saved and a
         * toast shows the save-permission tip.
         */
        override fun onControllerReady(requester: FeatureController) {
            if (requester.isRunning) {
                onGranted.invoke()
            } else {
                GamingUtil.showStatusToastRes(R.string.gaming_save_permission_tip)
            }
        }
    }
}
