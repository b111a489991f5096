package patch.applier.impl;

import java.io.File;

import patch.applier.Applier;
import patch.error.PatchException;

/**
 * Used when the native patch library did not load: no patch can be applied.
 */
public class FallbackApplier implements Applier {
    @Override
    public void applyPatch(File oldFile, File patchFile, File newFile) throws PatchException {
        throw new PatchException("patch library not loaded, cannot apply " + patchFile.getName());
    }
}
