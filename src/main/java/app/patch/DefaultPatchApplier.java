/*
 * Fits a StreamPatcher behind the PatchApplier interface: each applyPatch call goes unchanged to
 * the Applier built in the constructor.
 */
package app.patch;

import java.io.File;

import patch.error.PatchException;

import app.update.PatchApplier;

import patch.applier.Applier;

/**
 * 默认的合并器
 */
@Deprecated
public class DefaultPatchApplier implements PatchApplier {

    public Applier applier;

    public DefaultPatchApplier() {
        applier = new StreamPatcher();
    }

    @Override
    public void applyPatch(File oldFile, File patchFile, File newGenFile) throws PatchException {
        applier.applyPatch(oldFile, patchFile, newGenFile);
    }
}
