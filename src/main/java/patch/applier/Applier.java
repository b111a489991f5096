package patch.applier;

import java.io.File;

import patch.error.PatchException;

/**
 * Writes newFile from oldFile and the patch in patchFile.
 */
public interface Applier {
    void applyPatch(File oldFile, File patchFile, File newFile) throws PatchException;
}
