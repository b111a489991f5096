/*
 * Callbacks a download reports: start, success with the file, failure with a code.
 */
package app.mini.download;

import java.io.File;

public interface DownloadListener2 {
    void onFail(int i, long j);

    void onStart();

    void onSuccess(File file);
}
