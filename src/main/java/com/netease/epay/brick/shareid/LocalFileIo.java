/*
 * Reads and writes the small id files that SharedId keeps, one slot file per base directory:
 * app-private storage, a hidden directory named after the device model, and a fixed directory on
 * external storage. Every method swallows its I/O errors, so a caller learns of a failure only
 * from a null read or from a file still missing later.
 */
package com.netease.epay.brick.shareid;

import android.os.Build;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

class LocalFileIo {
    /**
     * Best-effort silent file delete.
     */
    static void deleteQuietly(File baseDir, String slot) {
        // Only an existing file is touched, and the result of delete is ignored, so a file that
        // cannot be removed stays in place.
        File file = new File(baseDir, slot);
        try {
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the first 36 bytes of a file.
     * Returns null if the file is shorter than 36 bytes or on any other read error.
     */
    static byte[] readFirst36Bytes(File baseDir, String slot) {
        FileInputStream fis = null;
        try {
            File file = new File(baseDir, slot);
            fis = new FileInputStream(file);
            FileChannel channel = fis.getChannel();
            // The whole file is mapped and only its first 36 bytes are taken, so anything past
            // byte 36 is ignored. A shorter file makes get throw BufferUnderflowException and a
            // missing one throws FileNotFoundException; both are caught below.
            MappedByteBuffer byteBuffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            final int n = 36;
            byte[] b = new byte[n];
            byteBuffer.get(b);
            return b;
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(fis);
        }
    }

    static String getModelDirName() {
        // The leading dot gives a hidden name; for example, model "AB-12" gives ".AB-12".
        return "." + Build.MODEL;
    }

    /**
     * Writes {@code bytes} into {@code slot} under {@code baseDir}.
     */
    static void writeFileForce(File baseDir, String slot, byte[] bytes, boolean publicFile) {
        // publicFile is not used; both kinds of copy take the same write path.
        LocalFileIo.writeFile(baseDir, slot, bytes);
    }

    static void writeFile(File baseDir, String slot, byte[] bytes) {
        File file = new File(baseDir, slot);
        OutputStream outputStream = null;
        try {
            // An existing read-only file is left untouched; otherwise FileOutputStream truncates
            // the file and replaces its contents.
            if (!file.exists() || file.canWrite()) {
                outputStream = new FileOutputStream(file);
                outputStream.write(bytes);
                outputStream.flush();
            }
        } catch (Exception e) {
        } finally {
            closeQuietly(outputStream);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
            }
        }
    }

    static String getSystemDirName() {
        // This path is relative to the external storage root and is shared by every slot SharedId
        // keeps there.
        return "Tencent/System";
    }
}
