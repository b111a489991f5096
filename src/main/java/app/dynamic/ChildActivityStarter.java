/*
 * Implements DynamicProxyHelper.ActivityStarter by having the stored parent activity call
 * startActivityFromChild for targetActivity. The request code and options are fixed at
 * construction; DynamicProxyHelper.startActivityFromChild builds it from the caller's activity and
 * fromActivity.
 */
package app.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class ChildActivityStarter implements DynamicProxyHelper.ActivityStarter {
    public final Activity activity;
    public final Activity targetActivity;
    public final int requestCode;
    public final Bundle options;

    public ChildActivityStarter(Activity activity, Activity targetActivity, int requestCode, Bundle options) {
        this.activity = activity;
        this.targetActivity = targetActivity;
        this.requestCode = requestCode;
        this.options = options;
    }

    @Override
    public void start(Intent intent) {
        activity.startActivityFromChild(targetActivity, intent, requestCode, options);
    }
}
