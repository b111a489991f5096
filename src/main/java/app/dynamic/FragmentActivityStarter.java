/*
 * Implements DynamicProxyHelper.ActivityStarter by calling startActivityFromFragment on the stored
 * activity for the stored fragment. The request code and options are fixed at construction;
 * DynamicProxyHelper.startActivityFromFragment creates it only for a non-null fragment.
 */
package app.dynamic;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

public final class FragmentActivityStarter implements DynamicProxyHelper.ActivityStarter {
    public final Activity activity;
    public final Fragment fragment;
    public final int requestCode;
    public final Bundle options;

    public FragmentActivityStarter(Activity activity, Fragment fragment, int requestCode, Bundle options) {
        this.activity = activity;
        this.fragment = fragment;
        this.requestCode = requestCode;
        this.options = options;
    }

    @Override
    public void start(Intent intent) {
        activity.startActivityFromFragment(fragment, intent, requestCode, options);
    }
}
