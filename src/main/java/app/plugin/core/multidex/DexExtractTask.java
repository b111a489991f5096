/*
 * Copies one dex entry out of an apk into a standalone zip next to the target file and records
 * that zip's crc, retrying up to MAX_EXTRACT_ATTEMPTS times. call drives the loop. Each round runs
 * extract, which writes a temp zip and renames it onto extractedFile, and then computes the crc. A
 * failed crc read deletes the file and starts the next round. extractedFile is both the output
 * path and the carrier of the crc, so callers read the crc from the returned object.
 */
package app.plugin.core.multidex;

import android.util.Log;

import app.dynamic.PluginUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import file.crc.CrcFile;

/**
 * Extracts one secondary dex entry of an apk into its own zip (as classes.dex) and records the
 * zip's crc. Up to 3 attempts; the file is returned only when it is a readable zip.
 */
public class DexExtractTask implements Callable<CrcFile> {
    public static final int MAX_EXTRACT_ATTEMPTS = 3;

    public final ZipFile apk;
    public final String extractedFilePrefix;
    public final CrcFile extractedFile;
    public final ZipEntry dexFile;

    public DexExtractTask(ZipFile apk, String extractedFilePrefix, CrcFile extractedFile, ZipEntry dexFile) {
        this.apk = apk;
        this.extractedFilePrefix = extractedFilePrefix;
        this.extractedFile = extractedFile;
        this.dexFile = dexFile;
    }

    @Override
    public CrcFile call() throws Exception {
        int numAttempts = 0;
        boolean isExtractionSuccessful = false;
        // An IOException thrown by extract is not caught in this loop, so it leaves call at once.
        // Only crc read failures use up further attempts; three failed reads in a row end in the
        // exception below.
        while (numAttempts < MAX_EXTRACT_ATTEMPTS && !isExtractionSuccessful) {
            numAttempts++;
            extract();
            try {
                extractedFile.crc = PluginUtils.computeCrc(extractedFile);
                isExtractionSuccessful = true;
            } catch (IOException e) {
                Log.w("MultiDex", "Failed to read crc from " + extractedFile.getAbsolutePath(), e);
            }
            Log.i("MultiDex", "Extraction " + (isExtractionSuccessful ? "succeeded" : "failed")
                    + " '" + extractedFile.getAbsolutePath() + "': length " + extractedFile.length()
                    + " - crc: " + extractedFile.crc);
            if (!isExtractionSuccessful) {
                // Deleting here means no file with an unchecked crc is left at the target path
                // between attempts or after the last one.
                extractedFile.delete();
            }
        }
        if (!isExtractionSuccessful) {
            throw new IOException("Could not create zip file " + extractedFile.getAbsolutePath()
                    + " for secondary dex (" + dexFile.getName() + ")");
        }
        return extractedFile;
    }

    public final void extract() throws IOException {
        // The temp file sits in the target's own directory. Its name starts with "tmp-" rather
        // than the prefix, so a leftover temp file is accepted by DexFileFilter as stale.
        File tmp = File.createTempFile("tmp-" + extractedFilePrefix, ".zip", extractedFile.getParentFile());
        InputStream in = apk.getInputStream(dexFile);
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
            ZipEntry classesDex = new ZipEntry("classes.dex");
            classesDex.setTime(dexFile.getTime());
            out.putNextEntry(classesDex);
            byte[] buffer = new byte[16384];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            out.closeEntry();
            // The stream is closed and nulled before the rename so its data is written out first
            // and the finally block does not close it again.
            out.close();
            out = null;
            if (!tmp.setReadOnly()) {
                throw new IOException("Failed to mark readonly \"" + tmp.getAbsolutePath() + "\"");
            }
            if (!tmp.renameTo(extractedFile)) {
                throw new IOException("Failed to rename \"" + tmp.getAbsolutePath() + "\" to \""
                        + extractedFile.getAbsolutePath() + "\"");
            }
        } finally {
            PluginUtils.closeQuietly(in);
            PluginUtils.closeQuietly(out);
            // After a successful rename the temp name no longer exists, so this delete only
            // removes a temp file left behind by a failure.
            tmp.delete();
        }
    }
}
