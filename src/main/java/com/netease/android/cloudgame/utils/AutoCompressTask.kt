/*
 * Shrinks and re-encodes an image file so that neither side exceeds a limit, then hands a file to
 * a callback. run first reads only the image bounds to pick a power-of-two sample size, and reads
 * the EXIF orientation to find a rotation. It then decodes at that sample size, rotates, and
 * writes PNG or JPEG into an image_cache folder under the app's external cache directory. The
 * callback gets the new file on success, or the source file for unsupported types or a caught
 * exception, each time via StringUtils2.launch with Dispatchers.Main.
 */
package com.netease.android.cloudgame.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import app.log.Logger
import app.util.StringUtils2
import com.netease.android.cloudgame.application.CGApp
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers

/**
 * longerLimit caps width and height alike, quality goes to Bitmap.compress, and done receives the
 * resulting file.
 */
class AutoCompressTask(
        private val source: String,
        private val longerLimit: Int,
        private val done: (file: File) -> Unit,
        private val quality: Int
) {

        fun run(scope: CoroutineScope) {
                // 获取图片宽高
                val option = BitmapFactory.Options()
                // With bounds-only decoding no pixels are loaded, but outWidth, outHeight and
                // outMimeType are filled. For an undecodable file the MIME type stays null, so the
                // file counts as unsupported below.
                option.inJustDecodeBounds = true
                BitmapFactory.decodeFile(source, option)
                var width = option.outWidth
                var height = option.outHeight
                var originMime = option.outMimeType
                var sampleSize = 1
                // Halves both sides until each fits, doubling the sample size each time. Example:
                // 4000x3000 with limit 1080 gives 2000x1500 (2), then 1000x750 (4), so sampleSize
                // is 4.
                while (width > longerLimit || height > longerLimit) {
                        width /= 2
                        height /= 2
                        sampleSize *= 2
                }
                val sourceFile = File(source)
                // Only the three pure rotations are honoured. Mirrored or transposed orientations,
                // and any EXIF read error, give 0.
                val rotate = if (source.isNotEmpty()) {
                        try {
                                val exif = ExifInterface(source)
                                val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                                if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                                        180
                                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                                        90
                                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                                        270
                                } else 0
                        } catch (ex: Exception) {
                                Logger.error(ex)
                                0
                        }
                } else 0

                var canSave = false
                var isPng = false
                val isJpg: Boolean = originMime?.equals("image/jpg", ignoreCase = true) ?: false
                val isJpeg: Boolean = originMime?.equals("image/jpeg", ignoreCase = true) ?: false
                isPng = originMime?.equals("image/png", ignoreCase = true) ?: false
                val isBmp: Boolean = originMime?.equals("image/bmp", ignoreCase = true) ?: false
                // Only JPEG, PNG and BMP sources are re-encoded; anything else returns the source
                // file unchanged.
                canSave = isJpg || isJpeg || isPng || isBmp
                if (canSave) {
                        option.inJustDecodeBounds = false
                        option.inSampleSize = sampleSize
                        // Same test as isPng: PNG stays PNG to preserve transparency, while JPEG
                        // and BMP are written as JPEG.
                        val keepAlpha = originMime?.equals("image/png", ignoreCase = true) ?: false
                        val picCacheFolder: File = File(CGApp.app().externalCacheDir, "image_cache")
                        // A plain file named image_cache would block mkdirs, so it is removed
                        // first.
                        if (picCacheFolder.exists() && picCacheFolder.isFile) {
                                picCacheFolder.delete()
                        }
                        if (!picCacheFolder.exists()) {
                                picCacheFolder.mkdirs()
                        }
                        var filename = sourceFile.name
                        // Cuts at the first dot, so "a.b.png" becomes "a". Sources sharing that
                        // prefix write to the same output name and replace each other's result.
                        val index = filename.indexOf(".")
                        if (index != -1) {
                                filename = filename.substring(0, index)
                        }
                        val fname = "$filename.${if (keepAlpha) "png" else "jpg"}"
                        val outputFile = File(picCacheFolder, fname)
                        if (outputFile.exists()) {
                                outputFile.delete()
                        }
                        var bos: BufferedOutputStream? = null
                        try {
                                // 新建output流
                                bos = BufferedOutputStream(FileOutputStream(outputFile))
                                // Decodes with the power-of-two sample size from above. A null
                                // result makes the following bitmap use throw, which the catch
                                // turns into returning the source file.
                                val bitmap = BitmapFactory.decodeFile(source, option)
                                var rotatedBitmap: Bitmap
                                if (rotate == 0) {
                                        rotatedBitmap = bitmap
                                } else {
                                        val width = bitmap.width
                                        val height = bitmap.height

                                        val matrix = Matrix()
                                        matrix.postRotate(rotate.toFloat())
                                        // Rotating by 90 or 270 swaps width and height in the new
                                        // bitmap; filtering smooths the resampled pixels.
                                        rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
                                }
                                // createBitmap can return the same instance, so the original is
                                // recycled only when a distinct copy exists.
                                if (rotatedBitmap != bitmap) {
                                        bitmap.recycle()
                                }

                                // JPEG uses quality; PNG output is lossless and ignores it.
                                rotatedBitmap.compress(if (keepAlpha) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, quality, bos)
                                rotatedBitmap.recycle()
                                bos.flush()
                                bos.close()
                                // Runs only after the stream is flushed and closed, so the
                                // callback sees a complete file.
                                StringUtils2.launch(scope, Dispatchers.Main) {
                                        done(outputFile)
                                }
                        } catch (ex: Exception) {
                                ex.printStackTrace()
                                StringUtils2.launch(scope, Dispatchers.Main) {
                                        done(sourceFile)
                                }
                        } finally {
                                // Covers the failure path, where the earlier close was never
                                // reached.
                                try {
                                        bos?.close()
                                } catch (ex: IOException) {
                                        ex.printStackTrace()
                                }

                        }
                } else {
                        StringUtils2.launch(scope, Dispatchers.Main) {
                                done(sourceFile)
                        }
                }
        }

}
