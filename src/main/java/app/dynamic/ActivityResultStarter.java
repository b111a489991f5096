/*
 * Implements DynamicProxyHelper.ActivityStarter by calling startActivityForResult on the stored
 * activity. The request code and options are fixed at construction, so each start call reuses them
 * for whatever intent it is given.
 */
package app.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class ActivityResultStarter implements DynamicProxyHelper.ActivityStarter {
    public final Activity activity;
    public final int requestCode;
    public final Bundle options;

    public ActivityResultStarter(Activity activity, int requestCode, Bundle options) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.options = options;
    }

    @Override
    public void start(Intent intent) {
        activity.startActivityForResult(intent, requestCode, options);
    }
}
