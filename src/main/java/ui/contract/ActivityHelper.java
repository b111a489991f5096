/*
 * Mirrors Activity lifecycle and input callbacks, so a host Activity can forward each event to one
 * helper object. handleActivityResult is the only method that returns a value to the forwarding
 * host. release and restoreState cover teardown and a saved Bundle.
 */
package ui.contract;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface ActivityHelper {
    boolean handleActivityResult(int requestCode, int resultCode, Intent intent);

    void onConfigurationChanged(Configuration configuration);

    void onEnter();

    void onExit();

    void onKeyBack();

    void onNewIntent(Intent intent);

    void onPause();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onResume();

    void onStart();

    void onWindowFocusChanged(boolean hasFocus);

    void release();

    void restoreState(Bundle bundle);
}
