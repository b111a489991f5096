/*
 * Clears the image_cache folder under the external cache directory on a background IO coroutine. A
 * plain file with that name is deleted instead.
 */
package com.netease.android.cloudgame.utils

import app.log.Logger
import com.netease.android.cloudgame.application.CGApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File

object StorageUtil {
    fun clearCache() {
        GlobalScope.launch(Dispatchers.IO) {
            val cache = CGApp.getApplicationContext().externalCacheDir
            val dir = File(cache, "image_cache")
            if (dir.exists() && dir.isFile) {
                dir.delete()
            }
            if (dir.exists()) {
                try {
                    // Only direct children are removed. File.delete fails on non-empty subfolders,
                    // so those remain, and the folder itself is kept.
                    dir.listFiles()?.forEach {
                        it.delete()
                    }
                } catch (e: Exception) {
                    Logger.e("StorageUtil", "clear cache error, $e")
                }
            }
        }
    }
}
