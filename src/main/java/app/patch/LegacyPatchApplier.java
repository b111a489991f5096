/*
 * Picks a patch Applier once, in the constructor, from the shared ApplierConfig singleton, then
 * forwards every applyPatch call to it.
 */
package app.patch;

import java.io.File;

import patch.error.PatchException;

import patch.archive.ProgressKind;

import app.update.PatchApplier;

import patch.applier.Applier;
import patch.applier.impl.ApplierConfig;
import patch.applier.impl.FallbackApplier;
import patch.applier.impl.NativeApplier;

@Deprecated
public class LegacyPatchApplier implements PatchApplier {

    public Applier applier;

    public LegacyPatchApplier() {
        // 延迟创建配置单例
        if (ApplierConfig.instance == null) {
            // The check is repeated under the class lock so a thread that lost the race reuses the
            // instance another thread already stored.
            synchronized (ApplierConfig.class) {
                if (ApplierConfig.instance == null) {
                    ApplierConfig.instance = new ApplierConfig();
                }
            }
        }
        ApplierConfig config = ApplierConfig.instance;
        ProgressKind kind = ProgressKind.ARCHIVE;
        // With no ready value the fallback is used; otherwise kind holds the ARCHIVE constant and
        // NativeApplier is picked.
        if (config.ready == null) {
            applier = new FallbackApplier();
        } else if (kind != null) {
            applier = new NativeApplier();
        } else {
            applier = new FallbackApplier();
        }
    }

    @Override
    public void applyPatch(File oldFile, File patchFile, File newGenFile) throws PatchException {
        applier.applyPatch(oldFile, patchFile, newGenFile);
    }
}
