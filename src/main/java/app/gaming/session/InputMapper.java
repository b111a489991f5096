package app.gaming.session;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.log.Logger;

/**
 * Picks an image for the game (server command 16, QR upload). The picker is started from the host
 * fragment, which hands its activity results back through onActivityResult.
 */
public final class InputMapper implements SessionInfo {
    public static final int REQUEST_PICK_IMAGE = 0x1601;

    public interface ResultCallback {
        /** uri is null when the user backed out of the picker. */
        void onResult(@Nullable Uri uri);
    }

    @Nullable
    public Fragment host;
    @Nullable
    public ResultCallback resultCallback;
    public boolean picking;

    /** Opens the system image picker; multiple allows several images. */
    public void start(boolean multiple) {
        Fragment fragment = host;
        if (fragment == null || !fragment.isAdded() || picking) {
            Logger.warn("InputMapper", "cannot pick image", fragment, picking);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        picking = true;
        fragment.startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode != REQUEST_PICK_IMAGE) {
            return;
        }
        picking = false;
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        ResultCallback callback = resultCallback;
        if (callback != null) {
            callback.onResult(uri);
        }
    }

    public void release() {
        resultCallback = null;
        host = null;
        picking = false;
    }
}
