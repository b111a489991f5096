/*
 * Installs, detects and launches a companion apk, choosing between two routes with
 * MibeTix.instance.isAttractFlowPlatformMatched(). On the attract-flow route,
 * installApkWithChannel ignores the passed apk and uses the file from AttractFlowDownloadUtils.
 * For one package name it first hands a JSON payload to LanlaTiaWriter.writeChannel, then reads a
 * channel back from the APK signing block, the zip comment or META-INF/appchannel, and only logs
 * it. It then opens the system installer on that file. On the other route, the caller's callback,
 * installApk or InstallCallback is chosen, and InstallCallback's success dialog leads back to
 * relaunchOrInstall.
 */
package com.netease.android.cloudgame.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.StrictMode
import android.view.View
import androidx.annotation.AnyThread
import androidx.core.content.FileProvider
import app.lanlatia.LanlaTiaWriter
import app.lanlatia.ApkCommentBlock
import app.lanlatia.ChannelBlock
import app.core.dialog.PermissionDialogs
import app.util.AttractFlowDownloadUtils
import app.util.ProviderAuthorities
import com.netease.android.cloudgame.utils.toJsonString
import app.log.Logger
import app.mibetix.MiniV1Config
import app.plugin.account.AccountPref
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.config.MibeTix
import com.netease.android.cloudgame.plugin.R
import gaming.util.GamingUtil
import ui.contract.StateListener
import ui.contract.VaInstallUtil
import unnamed.ReportClickListener
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.io.RandomAccessFile
import java.util.HashMap
import java.util.zip.ZipFile

object MiniUtils {
    // 外置存储下的 enhance 目录
    private val apkFilePath: String? by lazy {
        CGApp.getApplicationContext().getExternalFilesDir(null)?.absolutePath?.let {
            it + File.separator + "enhance"
        }
    }

    /**
     * Starts an ACTION_VIEW intent with the apk MIME type so the system installer opens. It
     * returns silently when context is null or the file is missing, and it swallows any failure to
     * start the activity.
     */
    fun installApk(context: Context?, apk: File) {
        if (context == null || !apk.exists()) return
        Logger.d("MiniUtils", "defaultInstall, absolutePath = ${apk.absolutePath}")
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            try {
                val intent = Intent("android.intent.action.VIEW")
                intent.setDataAndType(Uri.parse("file://" + apk.path), "application/vnd.android.package-archive")
                // NEW_TASK is required because context may not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } catch (e: Exception) {
            }
        } else {
            val uri: Uri? = try {
                Logger.d("MiniUtils", "defaultInstall, current packageName : ${context.packageName}")
                // Android 7.0 及以上通过 FileProvider 获取 Uri
                FileProvider.getUriForFile(context, ProviderAuthorities.authority, apk)
            } catch (e: IllegalArgumentException) {
                // FileProvider 无法处理该路径时，放开 StrictMode 并回退到 file:// Uri
                val builder = StrictMode.VmPolicy.Builder()
                StrictMode.setVmPolicy(builder.build())

                Uri.fromFile(apk)
            } catch (e: Throwable) {
                // Any other error aborts without opening the installer.
                Logger.e("MiniUtils", e)
                return
            }
            try {
                val intent = Intent("android.intent.action.VIEW")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // The read grant lets the installer open the content Uri owned by this app's
                // provider.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setDataAndType(uri, "application/vnd.android.package-archive")
                context.startActivity(intent)
            } catch (e: Exception) {
            }

        }
    }

    /**
     * In attract-flow mode the name comes from the config key mini/attract_flow_a_pkg_name with an
     * empty default; otherwise it comes from MiniV1Config.
     */
    fun getAttractFlowPkgName(): String {
        return if (MibeTix.instance.isAttractFlowEnabled()) MibeTix.instance.getNonEmptyValue(
            "mini",
            "attract_flow_a_pkg_name",
            ""
        ) else {
            MiniV1Config.getApkPackage()
        }
    }

    /**
     * Routing order: the attract-flow platform check comes first and always returns. After that,
     * this app's own package, then a non-null pkgName via InstallCallback, and finally the plain
     * fallback. The apk existence guard applies to every route, including the attract-flow one,
     * which installs a different file.
     */
    @AnyThread
    fun installApkWithChannel(
        context: Context?,
        apk: File,
        pkgName: String? = null,
        onInstalled: (() -> Unit)? = null
    ) {
        if (context == null || !apk.exists()) return
        if (MibeTix.instance.isAttractFlowPlatformMatched()) {
            // Without the downloaded attract-flow file nothing is installed, even though apk
            // exists.
            if (!AttractFlowDownloadUtils.getAttractFlowApkFile().exists()) {
                return
            }

            val apkFile = AttractFlowDownloadUtils.getAttractFlowApkFile()
            if (apkFile.exists()) {
                // The payload is only written for this one literal package name; any other name
                // goes straight to the installer below.
                if (pkgName == "com.netease.android.cloudgame") {
                    // HashMap gives no key order, so field order in the JSON string is not fixed.
                    val map = HashMap<String, Any?>()
                    map["micro_user_id"] = AccountPref.getInstance().getUserId()
                    map["micro_game_code"] = "qrsj_mini_cn_1"
                    map["micro_version"] = CGApp.getAppInfo().version

                    val attractInfo = map.toJsonString()
                    Logger.d("AttractFlowDownloadUtils", "getAttractInfo, jsonStr: $attractInfo")
                    Logger.d("AttractFlowDownloadUtils", "insertAttractInfo, attractInfo: $attractInfo")

                    // Computes the same enhance path as apkFilePath; it is null when
                    // getExternalFilesDir returns null.
                    fun enhanceDir() = CGApp.getApplicationContext().getExternalFilesDir(null)?.absolutePath?.let {
                        it + File.separator + "enhance"
                    }

                    val dir = enhanceDir()
                    // Without an external files dir, both the write and the channel read-back are
                    // skipped.
                    if (!dir.isNullOrEmpty()) {
                        val lanlaTia =
                            File(
                                enhanceDir(),
                                "${"temp_"}${AttractFlowDownloadUtils.apkSuffix}"
                            )
                        try {
                            // A write failure is only logged. The block below still runs, reading
                            // the channel from apkFile; lanlaTia only adds its length to the
                            // log.
                            LanlaTiaWriter.writeChannel(apkFile, lanlaTia, attractInfo, true, true, -573780787)
                        } catch (e: Exception) {
                            Logger.e("AttractFlowDownloadUtils", "insertAttractInfo, fail, $e")
                        }

                        // Collects the channel and the temp file length into one log line.
                        val outMsgBuilder = StringBuilder("insertAttractInfo, lanlaTia: ")
                        try {
                            // The zip comment is read first because its length is needed to locate
                            // the end-of-central-directory record.
                            val zipComment = LanlaTiaWriter.readApkComment(apkFile)
                            // r is closed when the block ends, and read errors are logged.
                            RandomAccessFile(apkFile, "r").use { r ->

                            val b = ApkCommentBlock(r, ApkCommentBlock.recordSize(zipComment))
                            // 中央目录前 16 字节为 APK 签名块的 magic
                            val magicOffset = b.centralDirOffset - 16
                            val magic = ByteArray(16)
                            r.seek(magicOffset.toLong())
                            r.readFully(magic)
                            // A v2/v3 signing block ends with the 16-byte magic "APK Sig Block
                            // 42", so matching the prefix detects it. A miss sends parsing to the
                            // zip-comment route.
                            var isV2 = String(magic, Charsets.UTF_8).startsWith("APK Sig Block")
                            var c: ChannelBlock? = null
                            if (isV2) {
                                // The block's trailing 8-byte size field sits just before the
                                // 16-byte magic, hence offset -24. That size excludes the leading
                                // 8-byte size field, so the block starts at centralDirOffset -
                                // size - 8. For example, with the central directory at 100000 and
                                // size 4096, it starts at 95896.
                                r.seek(b.centralDirOffset - 24L)
                                val apkSigningBlockSize = GamingUtil.readLong(r)
                                // The same id given to writeChannel is used to find the tagged
                                // entry.
                                c = ChannelBlock(r, b.centralDirOffset - apkSigningBlockSize - 8, -573780787)
                                // A signing block without the tagged channel is treated like no
                                // block, falling through to the zip-comment route.
                                isV2 = c.hasTaggedChannel()
                            }

                            var channel: String? = null
                            if (isV2 && c != null) {
                                Logger.d("ApkChanneling", "v2")
                                // The first item whose id equals channelId wins, decoded as UTF-8.
                                // If none matches, channel stays null, and this branch has no
                                // META-INF fallback.
                                for (item in c.items) {
                                    if (item.id == c.channelId) {
                                        channel = String(item.value, Charsets.UTF_8)
                                        break
                                    }
                                }
                            } else {
                                Logger.d("ApkChanneling", "v1")
                                // The v1 layout is searched by a marker string inside the zip
                                // comment; a missing or empty comment gives null.
                                channel = if (!LanlaTiaWriter.isEmpty(zipComment) && zipComment!!.contains("NETEASE")) {
                                    val indexOf = zipComment.indexOf("NETEASE")
                                    val lengthStart = indexOf - 2
                                    // The marker is 7 characters long, so end first points just
                                    // past it.
                                    var end = zipComment.indexOf("NETEASE") + 7
                                    // The marker must start at index 3 or later; at index 2,
                                    // lengthStart is 0 and the result is null.
                                    if (lengthStart > 0) {
                                        // "NETEASE" 前两个字节为小端序的渠道长度
                                        val bytes = zipComment.substring(lengthStart, indexOf).toByteArray(Charsets.UTF_8)
                                        // Only the first two bytes of the re-encoded substring are
                                        // used. For example, bytes 0x05, 0x00 give a length of 5,
                                        // and a high byte of 0x80 or above gives a negative
                                        // length.
                                        val len = ((bytes[0].toInt() and 0xff) or ((bytes[1].toInt() and 0xff) shl 8)).toShort()
                                        if (len >= 0) {
                                            end += 2
                                            // The window starts 128 characters before end. For
                                            // example, with the marker at 130: lengthStart is 128,
                                            // end is 139 and start is 11. With len 5, 16 < 128, so
                                            // the channel is substring(11, 123).
                                            val start = end - 128
                                            if (start + len < lengthStart) zipComment.substring(start, lengthStart - len) else null
                                        } else null
                                    } else null
                                } else null


                                if (LanlaTiaWriter.isEmpty(channel) && !LanlaTiaWriter.isEmpty(zipComment)) {
                                    // 从comment里没有读取到渠道信息，且非空
                                    Logger.w("ApkChanneling", "invalid zip comment: $zipComment")
                                }

                                // Reached only on the v1 route when the comment gave nothing.
                                if (LanlaTiaWriter.isEmpty(channel)) {
                                    // 从zip comment block里没有找到渠道，尝试从META-INF/appchannel里获取
                                    val zip = ZipFile(apkFile)
                                    val entry = zip.getEntry("META-INF/appchannel")
                                    // ZipEntry.getSize is -1 when unknown, so such an entry is
                                    // skipped along with empty ones.
                                    if (entry != null && entry.size > 0) {
                                        try {
                                            val reader = BufferedReader(InputStreamReader(zip.getInputStream(entry), "UTF-8"))
                                            // Only the first line of the entry is taken, trimmed.
                                            channel = reader.readLine().trim()
                                            reader.close()
                                        } catch (e: IOException) {
                                            // On a read error the channel stays null, and the log
                                            // shows "null".
                                            e.printStackTrace()
                                        }
                                    }
                                    zip.close()
                                }
                            }

                            r.close()

                            // StringBuilder appends a null channel as the text "null".
                            outMsgBuilder.append(channel)

                            // File.length is 0 when the temp file does not exist.
                            outMsgBuilder.append(", ").append(lanlaTia.length())
                            }
                        } catch (e: Exception) {
                            Logger.e("AttractFlowDownloadUtils", "insertAttractInfo, read channel fail, $e")
                        }

                        Logger.d(
                            "AttractFlowDownloadUtils",
                            outMsgBuilder.toString()
                        )
                    }
                }
                // The installer runs whatever the channel steps did, and it always installs
                // apkFile rather than apk.
                Logger.d(
                    "AttractFlowDownloadUtils",
                    "defaultInstall, absolutePath = ${apkFile.absolutePath}, pkgName: $pkgName"
                )
                // Same Uri choice as installApk, applied to apkFile.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setDataAndType(
                            Uri.parse("file://" + apkFile.path),
                            "application/vnd.android.package-archive"
                        )
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    } catch (e: Exception) {
                    }
                } else {
                    val uri: Uri? = try {
                        Logger.d(
                            "AttractFlowDownloadUtils",
                            "defaultInstall, current packageName : ${context.packageName}"
                        )
                        // Android 7.0 及以上通过 FileProvider 获取 Uri
                        FileProvider.getUriForFile(context, ProviderAuthorities.authority, apkFile)
                    } catch (e: IllegalArgumentException) {
                        // FileProvider 无法处理该路径时，放开 StrictMode 并回退到 file:// Uri
                        val builder = StrictMode.VmPolicy.Builder()
                        StrictMode.setVmPolicy(builder.build())

                        Uri.fromFile(apkFile)
                    } catch (e: Throwable) {
                        Logger.e("AttractFlowDownloadUtils", e)
                        return
                    }
                    try {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        intent.setDataAndType(uri, "application/vnd.android.package-archive")
                        context.startActivity(intent)
                    } catch (e: Exception) {
                    }

                }
            }
            // The attract-flow route never calls onInstalled or InstallCallback.
            return
        }

        // When the target is this app itself, the callback runs if given. Because invoke() yields
        // Unit, which is non-null, the ?: fallback to installApk fires only when onInstalled is
        // null.
        if (context.packageName == pkgName) {
            // 目标包名即自身
            onInstalled?.invoke() ?: installApk(context, apk)
            return
        }

        if (pkgName != null) {
            // Simulates a failed result with code -1. Since that is not 6, no toast is shown; the
            // flag is cleared, and then the callback or installApk runs.
            InstallCallback(pkgName, apk, onInstalled, context).onStateChanged(false, -1)
            return
        }

        // With no package name, the same callback-or-install rule applies.
        onInstalled?.invoke() ?: installApk(context, apk)
    }

    /**
     * Reacts to an install result for pkgName, holding the apk and context needed for the fallback
     * install and for the relaunch dialog.
     */
    private class InstallCallback(
        private val pkgName: String,
        private val apk: File,
        private val onInstalled: (() -> Unit)? = null,
        private val context: Context
    ) : StateListener {
        /**
         * VaInstallUtil.mergeInstallDisabled is reset first, on every outcome.
         */
        override fun onStateChanged(success: Boolean, code: Int) {
            // 安装结束
            VaInstallUtil.mergeInstallDisabled = false
            if (!success) {
                // Code 6 only shows a toast and stops; no fallback install runs.
                if (code == 6) {
                    // 空间不足
                    GamingUtil.showToastRes(R.string.general_va_install_no_space)
                    return
                }

                // Every other failure code hands off to the callback or, without one, to
                // installApk.
                onInstalled?.invoke() ?: installApk(context, apk)
                return
            }

            // This config flag skips the post-install dialog; it is false when unset.
            if (MiniV1Config.INSTANCE.getBoolean("mini", "complete_package_install_redmine_no_pop_up", false)) {
                // 正式版不再弹窗
                return
            }

            // 安装结束后提示是否进入正式版
            val activity = getActivity(context)
            // Without an activity from context, no dialog appears.
            if (activity != null) {
                // The positive button launches or installs through relaunchOrInstall; the negative
                // one does nothing.
                val dialog = PermissionDialogs.showConfirmDialog(
                    activity, "",
                    "您已安装正式版游戏，是否进入正式版？",
                    "确定",
                    "继续游戏",
                    RelaunchClickListener(), ReportClickListener.NOOP_CLICK
                )
                // Back and outside taps cannot dismiss the dialog, so one of the two buttons must
                // be chosen.
                dialog.cancelable = false
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
            }
        }

        private inner class RelaunchClickListener : View.OnClickListener {
            override fun onClick(v: View) {
                relaunchOrInstall(context, apk, pkgName)
            }

        }
    }

    /**
     * In attract-flow mode the check is delegated. Otherwise, a null or empty name, a null context
     * or this app's own package all give false. Presence is tested with getApplicationInfo, and
     * NameNotFoundException means absent.
     */
    fun isPackageInstalledMini(context: Context?, pkgName: String?): Boolean {
        if (MibeTix.instance.isAttractFlowPlatformMatched()) {
            return AttractFlowDownloadUtils.isAttractFlowInstalled(context, pkgName)
        }
        if (pkgName.isNullOrEmpty() || context == null) return false
        if (context.packageName == pkgName) return false
        return try {
            context.packageManager.getApplicationInfo(pkgName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Attract-flow mode only launches an app; otherwise the apk is installed when the package
     * is missing. Nothing is launched if the package has no launch intent.
     */
    fun launchOrInstallMini(context: Context?, apk: File, pkgName: String?) {
        if (MibeTix.instance.isAttractFlowPlatformMatched()) {
            if (pkgName.isNullOrEmpty() || context == null) return
            val intent = context.packageManager.getLaunchIntentForPackage(pkgName)
            if (intent != null) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                context.startActivity(intent)
            }
            return
        }
        // Outside attract-flow mode, a missing package leads to an install.
        relaunchOrInstall(context, apk, pkgName)
    }

    /**
     * Launches pkgName when it is installed, otherwise installs apk. Because isPackageInstalled
     * returns false for this app's own package, passing that package name always leads to
     * installApk.
     */
    fun relaunchOrInstall(context: Context?, apk: File, pkgName: String?) {
        if (pkgName.isNullOrEmpty() || context == null) return
        if (isPackageInstalled(context, pkgName)) {
            launchApp(context, pkgName)
        } else {
            installApk(context, apk)
        }
    }

    fun launchApp(context: Context?, pkgName: String?) {
        if (pkgName.isNullOrEmpty() || context == null) return
        val intent = context.packageManager.getLaunchIntentForPackage(pkgName)
        if (intent != null) {
            // RESET_TASK_IF_NEEDED brings an existing task of the app to the front instead of
            // stacking a new one.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            context.startActivity(intent)
        }
    }

    /**
     * Reads the game_apk_md5 meta-data from this app's own manifest and returns an empty string
     * when the key is absent.
     */
    fun getGameApkMd5(): String {
        val pm = CGApp.getApplicationContext().packageManager
        val info = pm.getApplicationInfo(CGApp.getApplicationContext().packageName, PackageManager.GET_META_DATA)
        return info.metaData.getString("game_apk_md5") ?: ""
    }

    fun isPackageInstalled(context: Context?, pkgName: String?): Boolean {
        // This app's own package counts as not installed, matching isPackageInstalledMini.
        if (context != null && context.packageName == pkgName) return false
        return try {
            // A null pkgName returns false through the elvis; an unknown name throws
            // NameNotFoundException, which also gives false.
            context?.packageManager?.getApplicationInfo(pkgName ?: return false, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
