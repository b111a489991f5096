/*
 * Implements DynamicProxyHelper.ActivityStarter over a plain Context. start uses the options
 * bundle when one was given and the bundle-less startActivity otherwise, so a null bundle is never
 * passed on.
 */
package app.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 采用context对象，基于参数可调用 startActivity 和 startActivity(bundle)
 */
public final class ContextActivityStarter implements DynamicProxyHelper.ActivityStarter {
    public final Bundle bundle;
    public final Context context;

    public ContextActivityStarter(Bundle bundle, Context context) {
        this.bundle = bundle;
        this.context = context;
    }

    @Override
    public void start(Intent intent) {
        if (bundle != null) {
            context.startActivity(intent, bundle);
        } else {
            context.startActivity(intent);
        }
    }

}
