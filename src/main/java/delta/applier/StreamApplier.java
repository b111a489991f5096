package delta.applier;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes to newStream the file that diffStream makes of oldFile.
 */
public interface StreamApplier {
    void applyStream(File oldFile, InputStream diffStream, OutputStream newStream) throws IOException;
}
