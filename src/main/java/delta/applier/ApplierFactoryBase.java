package delta.applier;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Applies a diff stream with the applier the subclass creates.
 */
public abstract class ApplierFactoryBase {
    public abstract StreamApplier createApplier();

    public void applyStream(File oldFile, InputStream diffStream, OutputStream newStream) throws IOException {
        createApplier().applyStream(oldFile, diffStream, newStream);
    }
}
