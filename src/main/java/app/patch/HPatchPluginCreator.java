/*
 * Applies a patch file to an old file with HPatch and writes the result straight to newFile, with
 * no temp files or streams. Any failure is reported as a PatchException.
 */
package app.patch;

import android.util.Log;

import com.eldanex.gamesdk.patch.HPatch;

import java.io.File;
import java.io.IOException;

import app.plugin.util.LogTag;
import app.log.Logger;
import app.plugin.util.WLUtils;
import app.update.PatchApplier;

import patch.error.PatchException;

public class HPatchPluginCreator implements PatchApplier {
    public final static String tag = LogTag.buildLogTag("HPatchPluginCreator");

    public HPatchPluginCreator() {
        Log.d(tag, "create!");
    }

    @Override
    public void applyPatch(File oldFile, File patchFile, File newFile) throws PatchException {
        int code = -1;
        try {
            Logger.error(tag, "oldFile:" + oldFile.getAbsolutePath() + "\npatchFile:" + patchFile.getAbsolutePath() + "\nnewGenFile:" + newFile.getAbsolutePath());
            Log.d(tag, "start patch");
            // A file already at the target is deleted first so HPatch starts from an empty path;
            // the result of the delete is not checked.
            if (newFile.exists()) {
                Log.d(tag, "newGenFile exist delete first");
                newFile.delete();
            }
            code = HPatch.patch(oldFile.getAbsolutePath(), patchFile.getAbsolutePath(), newFile.getAbsolutePath(), 512 * 1024L);

            Log.d(tag, "end patch:" + code);
            if (code == 0) {
                Log.d(tag, "save 2file success");
            } else {
                throw new IOException("apply new file fail,code=" + code);
            }

        } catch (Exception e) {
            Log.e(tag, WLUtils.getStackTrace(e));
            // The IOException for a non-zero code lands here too, so code 2 becomes a
            // PatchException whose message holds "apply new file fail,code=2" inside the trace.
            throw new PatchException("applyDelta has exception:" + WLUtils.getStackTrace(e));
        } finally {
            Log.d(tag, "nothing need close");
        }
    }
}
