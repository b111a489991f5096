/*
 * Watches both activity and fragment lifecycles to flag when a game screen appears. An activity
 * created with one of six fixed class names, or any BaseMiniFragment about to attach, sets the
 * shared isGameScreen flag. All the other activity callbacks are empty. The flag is only ever set
 * to true here, so once raised it stays raised for this instance.
 */
package app.mini.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ui.base.fragment.BaseMiniFragment;
import app.util.StringUtils2;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityLifecycleTracker extends FragmentManager.FragmentLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    public boolean enabled = true;
    /**
     * Read by other code. In this class it starts false and only moves to true.
     */
    public boolean isGameScreen;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        boolean isCloudGameActivity;
        if (!(activity instanceof Activity)) {
            activity = null;
        }
        // A null activity skips every name check and leaves isGameScreen unchanged. Each
        // classNameMatches call compares the activity against one fully qualified class name.
        if (activity == null || (!StringUtils2.classNameMatches(activity, "activity.javaClass.name", "com.netease.android.cloudgame.gaming.GameActivity", false, 2) && !StringUtils2.classNameMatches(activity, "activity.javaClass.name", "com.netease.android.cloudgame.pc.RuntimeActivity", false, 2) && !StringUtils2.classNameMatches(activity, "activity.javaClass.name", "com.netease.android.cloudgame.gaming.MobileActivity", false, 2))) {
            isCloudGameActivity = false;
        } else {
            isCloudGameActivity = true;
        }
        // The first three names are folded into isCloudGameActivity and the other three are tested
        // directly; either group sets the same flag.
        if (isCloudGameActivity
                || StringUtils2.classNameMatches(activity, "activity.javaClass.name", "com.netease.privilin.HMPlayActivity", false, 2)
                || StringUtils2.classNameMatches(activity, "activity.javaClass.name", "com.netease.redfinger.RFPlayActivity", false, 2)
                || StringUtils2.classNameMatches(activity, "activity.javaClass.name", "com.netease.android.cloudgame.plugin.acg.ACGActivity", false, 2)) {
            this.isGameScreen = true;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onFragmentPreAttached(FragmentManager fragmentManager, Fragment fragment, Context context) {
        // Each parameter must be non-null. A null throws NullPointerException through Intrinsics
        // before the fragment type is looked at, so the throw null lines are never reached.
        if (fragmentManager == null) {
            Intrinsics.throwNpe("fm");
            throw null;
        }
        if (fragment == null) {
            Intrinsics.throwNpe("f");
            throw null;
        }
        if (context == null) {
            Intrinsics.throwNpe("context");
            throw null;
        }
        // Any BaseMiniFragment (the game screens' base) counts as a game screen.
        if (fragment instanceof BaseMiniFragment) {
            this.isGameScreen = true;
        }
    }
}
