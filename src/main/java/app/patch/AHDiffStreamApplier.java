/*
 * Applies a diff that arrives as a stream with the HPatch native patcher, which only works on file
 * paths. The diff is first copied into a temp file, and HPatch writes its result into a second
 * temp file. That result is then copied into newStream. Every failure, a non-zero HPatch code
 * included, leaves as an IOException that carries the stack trace. The finally block closes both
 * streams and both TempFile objects.
 */
package app.patch;

import android.util.Log;

import com.eldanex.gamesdk.patch.HPatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.plugin.util.LogTag;
import app.plugin.util.TempFile;
import app.plugin.util.WLUtils;

import com.eldanex.storage.FileUtils;
import delta.applier.StreamApplier;

/**
 * 插件补丁合并器
 */
@Deprecated
public class AHDiffStreamApplier implements StreamApplier {

    public static final String tag = LogTag.buildLogTag("AHDiffApplier");

    @Override
    public void applyStream(File oldFile, InputStream diffStream, OutputStream newStream) throws IOException {
        int code = -1;
        TempFile newGenFile = null;
        TempFile patchTmpFile = null;
        FileOutputStream patchTmpOut = null;
        FileInputStream generateFileInputStream = null;
        try {
            /*
             * 新文件生成时的目标文件
             * */
            newGenFile = new TempFile("AHDiffApplier", "newFriendsFile.temp");
            // Removes anything left from an earlier run so HPatch writes into an empty path.
            newGenFile.file.delete();

            /*
             * 下载的补丁文件，用于生成新文件
             * */
            patchTmpFile = new TempFile("AHDiffApplier", "patch.temp");
            patchTmpOut = new FileOutputStream(patchTmpFile.file);
            /*
             * 将stream里面的内容写入到tmp中
             * */
            FileUtils.copyFile(diffStream, patchTmpOut);

            Log.d(tag, "start patch");
            // The old file, the copied patch and the target go in as absolute paths, and 0 means
            // success.
            code = HPatch.patch(oldFile.getAbsolutePath(), patchTmpFile.file.getAbsolutePath(), newGenFile.file.getAbsolutePath(), 512 * 1024L);

            Log.d(tag, "end patch:" + code);
            if (code == 0) {
                /*
                 * 将临时新文件写入到输出流中
                 * */
                generateFileInputStream = new FileInputStream(newGenFile.file);
                FileUtils.copyFile(generateFileInputStream, newStream);
                Log.d(tag, "save 2file success");
            } else {
                throw new IOException("apply new file fail,code=" + code);
            }

        } catch (Exception e) {
            Log.e(tag, WLUtils.getStackTrace(e));
            // This also catches the IOException thrown just above, so a code of 3 comes out as
            // "applyDelta has exception:" followed by a trace that holds "apply new file
            // fail,code=3".
            throw new IOException("applyDelta has exception:" + WLUtils.getStackTrace(e));
        } finally {
            WLUtils.closeQuietly(patchTmpOut);
            WLUtils.closeQuietly(generateFileInputStream);
            WLUtils.closeQuietly(newGenFile);
            WLUtils.closeQuietly(patchTmpFile);
            Log.d(tag, "close all io");
        }
    }
}
