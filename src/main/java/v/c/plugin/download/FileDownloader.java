/*
 * Saves a URL's content as a named file in a directory, reporting the File or an exception.
 */
package v.c.plugin.download;

import java.io.File;

public interface FileDownloader {

    interface FileCallback {
        void onSuccess(File result);

        void onError(Exception e);
    }

    void download(String url, String dir, String fileName, FileCallback callback);
}
