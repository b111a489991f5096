/*
 * Handles a screenshot that the game has cached. start parses a JSON string into TransData2 and
 * reads the whole image at cachePath into memory. It then schedules a ScreenshotSaveTask to write
 * the image as a timestamped .jpg in the public Downloads directory, and ScreenshotCallback
 * handles the outcome. isRunning is true only for a non-empty game code listed in
 * AppLog.screenShotGameCodeList. An empty cachePath means the game failed to save, and only a
 * toast and a log entry follow.
 */
package obrevo.capture;

import android.os.Environment;

import com.netease.android.cloudgame.gaming.download.AbstractDownloader;
import com.netease.android.cloudgame.plugin.obrevo.R;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.mibetix.AppLog;
import app.mini.download.VideoData;
import app.log.Logger;
import obrevo.message.TransData2;
import app.task.TaskExecutor;
import app.util.StringUtils2;

import gaming.util.GamingUtil;

import java.io.ByteArrayOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public final class ScreenshotDownloader extends AbstractDownloader<Object> {

    @Override
    public boolean isCompleted() {
        return false;
    }

    @Override
    public boolean isRunning() {
        String gameCode = this.gameCode;
        Logger.debug("CustomizeSettingsConfig",
            "isOpenScreenShot, gameCode : " + gameCode + " , screenShotGameCodeList: " + AppLog.screenShotGameCodeList.toString());
        // A null or empty game code skips the list lookup and yields false.
        if (!((gameCode == null || gameCode.length() == 0) ? true : false)) {
            return AppLog.screenShotGameCodeList.contains(gameCode);
        }
        return false;
    }

    /**
     * imgData must be a JSON String. Any other type fails the cast, and the error leaves start
     * through sneakyThrow.
     */
    @Override
    public void start(Object imgData, String gameCode, boolean flag) {
        try {
            String errorMsg;
            int errorCode;
            String path;

            final TransData2 trans = new TransData2((String) imgData);

            // The fields are still null when TransData2 could not parse the JSON, so nulls are
            // mapped to empty strings here, keeping the length test and messages free of null.
            path = trans.cachePath != null ? trans.cachePath : "";
            errorMsg = trans.errorMsg != null ? trans.errorMsg : "";
            errorCode = trans.errorCode;

            if (path.length() == 0) {
                GamingUtil.showStatusToast(ExtFunctionsKt.getString(R.string.gaming_screen_shot_save_failure) + ": " + errorMsg);
                Logger.log("image save failed, path：" + path + ", errorMsg: " + errorMsg + " , errorCode: " + errorCode);
            } else {
                File byte_image_src = new File(path);

                FileInputStream byte_image_src_input = new FileInputStream(byte_image_src);
                byte[] byte_image_data;
                // Reads the whole cached image file into memory
                try {
                    // The file size sets the first buffer. More than Integer.MAX_VALUE bytes
                    // cannot fit in one array, so the read fails early.
                    long length = byte_image_src.length();
                    if (length > ((long) Integer.MAX_VALUE)) {
                        throw new OutOfMemoryError("File " + byte_image_src + " is too big (" + length + " bytes) to fit in memory.");
                    }
                    int expectedSize = (int) length;
                    byte_image_data = new byte[expectedSize];
                    int offset = 0;
                    int remaining = expectedSize;
                    // Reads until the expected size is filled or the stream ends first.
                    while (remaining > 0) {
                        int read = byte_image_src_input.read(byte_image_data, offset, remaining);
                        if (read < 0) {
                            break;
                        }
                        remaining -= read;
                        offset += read;
                    }
                    // If the stream ended early, the array is cut to the bytes actually read. For
                    // example, 1000 bytes expected with end of stream at 600 gives a 600-byte
                    // array.
                    if (remaining > 0) {
                        byte_image_data = Arrays.copyOf(byte_image_data, offset);
                    } else {
                        // If the file turns out longer, one probe byte plus the rest are gathered
                        // in a side buffer and appended. For example, 1000 bytes expected plus 300
                        // more gives a 1300-byte array.
                        int nextByte = byte_image_src_input.read();
                        if (nextByte != -1) {
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(8193);
                            byteArrayOutputStream.write(nextByte);
                            StringUtils2.copyTo(byte_image_src_input, byteArrayOutputStream, 8192);

                            int totalSize = byteArrayOutputStream.size() + expectedSize;
                            // A negative sum means the int total overflowed.
                            if (totalSize < 0) {
                                throw new OutOfMemoryError("File " + byte_image_src + " is too big to fit in memory.");
                            }
                            byte[] buffer = byteArrayOutputStream.toByteArray();
                            byte_image_data = Arrays.copyOf(byte_image_data, totalSize);
                            System.arraycopy(buffer, 0, byte_image_data, expectedSize, byteArrayOutputStream.size() - 0);
                        }
                    }
                } catch (Throwable e) {
                    // On any failure, the stream is closed with the error passed along, and the
                    // error then propagates.
                    try {
                        throw e;
                    } finally {
                        StringUtils2.closeFinally(byte_image_src_input, e);
                    }
                }
                // The normal path closes the stream with no pending error.
                StringUtils2.closeFinally(byte_image_src_input, null);

                Logger.info("AbstractDownloader", "realScreenShot, byteArray.size = " + byte_image_data.length);

                // The name carries a millisecond timestamp in the default locale, so two shots in
                // the same second still get different names.
                String fileName = "NetEase-CG-Screenshots-" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.getDefault()).format(new Date()) + ".jpg";
                File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                // The directory is created if it is absent, before the file path is built from it.
                if (!downloadDir.exists()) {
                    downloadDir.mkdirs();
                }

                File destFile = new File(downloadDir.getAbsolutePath(), fileName);

                // The write happens on TaskExecutor. The toast below is shown once the task is
                // queued, and ScreenshotCallback later acts on the real result.
                TaskExecutor.INSTANCE.execute(new ScreenshotSaveTask<>(byte_image_data, destFile, gameCode), new ScreenshotCallback(destFile));
                GamingUtil.showSuccessToastRes(R.string.gaming_screen_shot_save_success);

                Logger.log("image save succeed, pat：" + path);
            }
        } catch (Throwable thrown) {
            // Any throwable, checked ones included, leaves start unchanged through sneakyThrow,
            // since start declares none.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void setListener(VideoData videoData) {
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as it is. The
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
