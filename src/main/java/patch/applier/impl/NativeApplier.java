/*
 * Applies a patch by passing the absolute old, patch and new paths to the native HPatch.patch
 * call, and turns any nonzero return code into a PatchException.
 */
package patch.applier.impl;

import com.eldanex.gamesdk.patch.HPatch;

import java.io.File;

import patch.applier.Applier;
import patch.error.PatchException;

/**
 * Applies the patch with the native hpatchz library.
 */
public class NativeApplier implements Applier {
    @Override
    public void applyPatch(File oldFile, File patchFile, File newFile) throws PatchException {
        int code = HPatch.patch(oldFile.getAbsolutePath(), patchFile.getAbsolutePath(), newFile.getAbsolutePath(), 512 * 1024L);
        // Zero means success; any other code goes into the exception message for the caller.
        if (code != 0) {
            throw new PatchException("hpatchz fail,code=" + code);
        }
    }
}
