package v.c.plugin.download;

import java.io.File;

public interface FileDownloader {

    interface FileCallback {
        void onSuccess(File result);

        void onError(Exception e);
    }
}
