package app.cloud.gaming.core.util;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes image bytes to a file.
 */
public final class ImageWriter {
    public static final ImageWriter INSTANCE = new ImageWriter();

    /** True when all bytes were written to path. */
    public boolean writeBytes(byte[] data, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        }
        return true;
    }
}
