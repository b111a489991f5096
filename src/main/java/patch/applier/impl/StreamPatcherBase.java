package patch.applier.impl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.InflaterInputStream;

import patch.applier.Applier;
import patch.error.PatchException;

/**
 * An applier that works on streams: the patch file is read as a stream (inflated first when
 * {@link #enabled} says the patch is stored deflated) and the new file is written as a stream.
 */
public abstract class StreamPatcherBase implements Applier {
    public boolean enabled = true;

    public abstract void applyStream(File oldFile, InputStream patchStream, OutputStream newStream) throws IOException;

    @Override
    public void applyPatch(File oldFile, File patchFile, File newFile) throws PatchException {
        try (InputStream patchIn = new FileInputStream(patchFile);
             OutputStream newOut = new BufferedOutputStream(new java.io.FileOutputStream(newFile))) {
            applyStream(oldFile, enabled ? new InflaterInputStream(patchIn) : patchIn, newOut);
        } catch (IOException e) {
            throw new PatchException("apply patch " + patchFile + " fail", e);
        }
    }
}
