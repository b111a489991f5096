/*
 * Stands in, inside the host, for one plugin activity whose plugin and class names the subclasses
 * supply. onCreate initialises at once when the plugin is ready; otherwise it waits for
 * PluginProxy to install the plugin and then runs init(). Lifecycle callbacks that arrive before
 * init() succeeds are recorded in mStarted and mResumed. After creating the real activity, init()
 * replays start and resume. Once mInitSuccess is set, every callback is forwarded through
 * ActivityImpl.
 */
package com.calbetra.agileplugin.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.runtime.PluginClassLoader;

import app.dynamic.PluginUtils;

import java.lang.reflect.Method;

/**
 * Host-side activity for a plugin activity. It installs the plugin if needed, then creates the
 * plugin's activity class, attaches it to the plugin context, hands it this activity through
 * PluginProxy.initCallback and forwards the lifecycle to it with ActivityImpl.
 */
public abstract class PluginProxyActivity extends Activity {
    /**
     * The default is used until onCreate computes the plugin's log tag.
     */
    public String TAG = "APlugin";

    public Activity mRealActivity;
    /**
     * True only after the real activity has been created and handed to PluginProxy.initCallback.
     * Every forwarding callback checks it, and a failed init resets it to false.
     */
    public boolean mInitSuccess = false;
    public PluginProxy mPluginProxy;
    /**
     * Kept because init() may run later, from the install callback, and still needs the state that
     * onCreate received.
     */
    public Bundle mSavedInstanceState;
    /**
     * Tracks whether the proxy is currently started or resumed, so a late init() can bring the
     * real activity to the same state.
     */
    public boolean mStarted = false;
    public boolean mResumed = false;

    public abstract String getPluginName();

    public abstract String getActivityName();

    /**
     * 2 marks a proxy activity (see PluginProxy.isProxyActivity); plugin activities report 1.
     */
    public int getActivityType() {
        return 2;
    }

    public boolean isPluginReady() {
        return AgilePluginManager.instance().isPluginReady(getPluginName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = PluginUtils.logTag(getPluginName());
        mSavedInstanceState = savedInstanceState;
        if (isPluginReady()) {
            init();
        } else {
            Log.e(TAG, "delay create activity: " + getActivityName() + " until plugin is installed.");
            // Kept so onDestroy can cancel the pending init if the activity goes away before the
            // install finishes.
            mPluginProxy = new PluginProxy(getPluginName());
            mPluginProxy.startAndDoInit(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            });
        }
    }

    /**
     * The intent the plugin activity sees: the original one when a dynamic proxy was started,
     * else this activity's own intent.
     */
    public Intent getRealIntent() {
        Intent intent = getIntent();
        Intent real = intent == null ? null : (Intent) intent.getParcelableExtra("agile_real_intent");
        return real != null ? real : intent;
    }

    public void init() {
        // Guards against a second init, and against creating the plugin activity when the proxy
        // was already closed while the install ran.
        if (mInitSuccess || isFinishing()) {
            return;
        }
        try {
            AgilePlugin plugin = AgilePluginManager.instance().getPlugin(getPluginName());
            PluginClassLoader loader = plugin.getClassLoader();
            Class<?> cls;
            if (plugin.isOptStartUp()) {
                cls = loader.loadClass(PluginProxy.getOptComponentName(getPluginName(), getActivityName()));
            } else {
                cls = loader.loadOwnClass(getActivityName());
            }
            // A null class is turned into an exception so it takes the same failure path as a load
            // error.
            if (cls == null) {
                throw new ClassNotFoundException(getActivityName());
            }
            mRealActivity = (Activity) cls.newInstance();
            // Attached before setIntent and initCallback, so the real activity already has the
            // plugin context as its base when they run.
            attachPluginContext(mRealActivity, plugin.getPluginContext());
            Intent intent = getRealIntent();
            if (intent != null) {
                // Extras are unparcelled with the plugin's class loader, so Parcelable types
                // defined in the plugin can be read.
                intent.setExtrasClassLoader(loader);
            }
            mRealActivity.setIntent(intent);
            PluginProxy.initCallback(findActivityInfo(plugin.getPackageInfo()), mRealActivity, this, false);
            mInitSuccess = true;

            // If the real onCreate throws, the catch resets mInitSuccess and mRealActivity, so
            // later callbacks are not forwarded to a half-created activity.
            ActivityImpl.onCreate(mRealActivity, mSavedInstanceState);
            // Catch up with the lifecycle this proxy already went through while waiting.
            if (mStarted) {
                ActivityImpl.onStart(mRealActivity);
            }
            if (mResumed) {
                ActivityImpl.onResume(mRealActivity);
            }
        } catch (Exception e) {
            Log.e(TAG, "activity init fail: " + getActivityName(), e);
            mInitSuccess = false;
            mRealActivity = null;
        }
    }

    /**
     * Matches the declared activity by its exact class name. Returns null when the package lists
     * no activities or none matches, and that null is passed on to initCallback.
     */
    public ActivityInfo findActivityInfo(PackageInfo packageInfo) {
        if (packageInfo == null || packageInfo.activities == null) {
            return null;
        }
        for (ActivityInfo info : packageInfo.activities) {
            if (info.name.equals(getActivityName())) {
                return info;
            }
        }
        return null;
    }

    private void attachPluginContext(Activity activity, Context pluginContext) {
        try {
            // attachBaseContext is protected in ContextWrapper, so it is reached by reflection; a
            // failure is only logged and init continues.
            Method attachMethod = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attachMethod.setAccessible(true);
            attachMethod.invoke(activity, pluginContext);
        } catch (Exception e) {
            Log.e(TAG, "activity attachBaseContext fail: ", e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set before the check, so the state is known even when init has not run yet.
        mStarted = true;
        if (mInitSuccess) {
            ActivityImpl.onStart(mRealActivity);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mInitSuccess) {
            ActivityImpl.onRestart(mRealActivity);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        if (mInitSuccess) {
            ActivityImpl.onResume(mRealActivity);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (mInitSuccess) {
            ActivityImpl.onPostResume(mRealActivity);
        }
    }

    @Override
    protected void onPause() {
        // Flags are cleared before forwarding, and the real activity pauses and stops before the
        // proxy itself does.
        mResumed = false;
        if (mInitSuccess) {
            ActivityImpl.onPause(mRealActivity);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        mStarted = false;
        if (mInitSuccess) {
            ActivityImpl.onStop(mRealActivity);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mInitSuccess) {
            ActivityImpl.onDestroy(mRealActivity);
        } else if (mPluginProxy != null) {
            // Without a real activity there is nothing to destroy, so only the pending install
            // callback is removed, which keeps init from running on a destroyed activity.
            mPluginProxy.removeRunnable();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first because getRealIntent reads the proxy's current intent.
        setIntent(intent);
        if (mInitSuccess) {
            Intent real = getRealIntent();
            real.setExtrasClassLoader(AgilePluginManager.instance().getPlugin(getPluginName()).getClassLoader());
            mRealActivity.setIntent(real);
            ActivityImpl.onNewIntent(mRealActivity, real);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mInitSuccess) {
            ActivityImpl.onActivityResult(mRealActivity, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mInitSuccess) {
            ActivityImpl.onSaveInstanceState(mRealActivity, outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (mInitSuccess) {
            ActivityImpl.onRestoreInstanceState(mRealActivity, savedInstanceState);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (mInitSuccess) {
            ActivityImpl.onUserLeaveHint(mRealActivity);
        }
    }
}
