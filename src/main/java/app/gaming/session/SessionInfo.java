package app.gaming.session;

import android.content.Intent;

import androidx.annotation.Nullable;

/** Session part that takes results of activities started for the game (e.g. the image picker). */
public interface SessionInfo {
    void onActivityResult(int requestCode, int resultCode, @Nullable Intent data);
}
