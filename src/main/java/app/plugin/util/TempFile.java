/*
 * Wraps a uniquely named temporary file that exists once construction returns and is deleted by
 * close(), so it fits try-with-resources. deleteOnExit is a backstop if close is never called.
 */
package app.plugin.util;

import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class TempFile implements Closeable {
    public static final String TAG = LogTag.buildLogTag("TempFile");
    public final File file;

    public TempFile(String prefix, String suffix) throws IOException {
        // Underscores separate the parts, so prefix "a" and suffix "b" give a name like
        // a_<random>_b.
        file = File.createTempFile(prefix + "_", "_" + suffix);
        if (!file.exists()) {
            Log.v(TAG, file.getName() + " retry createNewFile:" + file.createNewFile());
        }
        file.deleteOnExit();
    }

    @Override
    public void close() {
        Log.v(TAG, file.getName() + " delete:" + file.delete());
    }
}
