/*
 * Starts with enabled set to false and sends each applyStream call to a new ApplierFactory, whose
 * createApplier supplies an AHDiffStreamApplier.
 */
package app.patch;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import patch.applier.impl.StreamPatcherBase;

/**
 * 插件补丁合并器
 * <p>
 * 自定义插件补丁合并逻辑
 */
@Deprecated
public class StreamPatcher extends StreamPatcherBase {
    public StreamPatcher() {
        enabled = false;
    }

    @Override
    public void applyStream(File oldFile, InputStream patchFile, OutputStream newStream) throws IOException {
        new ApplierFactory().applyStream(oldFile, patchFile, newStream);
    }
}
