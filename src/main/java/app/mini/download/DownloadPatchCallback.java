/*
 * State marker handed to the patch when a handler starts patching; it stores nothing from its
 * handler.
 */
package app.mini.download;

import ui.contract.PlaybackStateMarker;

public final class DownloadPatchCallback implements PlaybackStateMarker {

    public DownloadPatchCallback(MiniDownloadFactory.MiniDownloadHandler mMiniDownloadFactory) {
    }
}
