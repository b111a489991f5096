/*
 * Registers as a BroadcastReceiver and hands broadcasts to a receiver class loaded from a plugin.
 * The constructor builds the real receiver at once when the plugin is ready, otherwise after the
 * plugin's init callback on the main thread. Broadcasts that arrive before then are queued as
 * ReceiveTask entries, and init replays them after onReceive has already returned. Both the direct
 * path and the replay pass the plugin's Application as the context instead of the caller's
 * context.
 */
package com.calbetra.agileplugin.proxy;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.runtime.PluginClassLoader;

import app.dynamic.PluginUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class PluginProxyReceiver extends BroadcastReceiver {
    public String TAG = "APlugin";

    public BroadcastReceiver mRealReceiverObject;
    /**
     * Stays false until init loads and instantiates the real receiver; while it is false,
     * onReceive queues broadcasts.
     */
    public boolean mInitSuccess = false;

    /**
     * Filled by onReceive only while mInitSuccess is false, and emptied by init after replay.
     */
    public List<ReceiveTask> mReceiveTasks = new ArrayList<>();

    /**
     * Unlike the provider, this starts init from the constructor. initBeforeConstructor,
     * getPluginName and getReceiverName run before subclass field initializers, so they must not
     * rely on subclass instance fields.
     */
    public PluginProxyReceiver() {
        Log.e("APlugin", "init receiver: " + getReceiverName());
        initBeforeConstructor();
        TAG = PluginUtils.logTag(getPluginName());
        if (isPluginReady()) {
            init();
        } else {
            PluginProxy pluginProxy = new PluginProxy(getPluginName());
            pluginProxy.startAndDoInit(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            });
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "receiver intent: " + intent + " at " + getReceiverName());
        if (mInitSuccess) {
            // Extras are unparceled with the class loader of the real receiver's class, so that
            // types defined in the plugin can be resolved.
            ClassLoader classLoader = mRealReceiverObject.getClass().getClassLoader();
            if (intent != null) {
                intent.setExtrasClassLoader(classLoader);
            }

            // The real receiver gets the plugin's Application, not the context passed to this
            // method.
            Application application = AgilePluginManager.instance().getPlugin(getPluginName()).getApplication();
            mRealReceiverObject.onReceive(application, intent);

        } else {
            Log.e(TAG,"receiver intent: " + intent + " at " + getReceiverName() + ", but plugin not init complete.");
            // Queued so that init can replay it once the real receiver exists.
            mReceiveTasks.add(ReceiveTask.create(context, intent));
        }
    }

    public abstract String getPluginName();

    public abstract String getReceiverName();

    public void initBeforeConstructor() {
    }

    public boolean isPluginReady() {
        return AgilePluginManager.instance().isPluginReady(getPluginName());
    }

    public void init() {
        try {
            PluginClassLoader classLoader = AgilePluginManager.instance().getPlugin(getPluginName()).getClassLoader();
            String recieverName = getReceiverName();
            Class<?> clazz;
            // Under opt startup the receiver name is rewritten and loaded through loadClass, and
            // the failure log below then shows the rewritten name.
            if (AgilePluginManager.instance().getPlugin(getPluginName()).isOptStartUp()) {
                recieverName = PluginProxy.getOptComponentName(getPluginName(), getReceiverName());
                clazz = classLoader.loadClass(recieverName);
            } else {
                // 加载插件自己的类
                clazz = classLoader.loadOwnClass(recieverName);
            }

            if (clazz != null) {
                // mInitSuccess is set before replay, so any later onReceive bypasses the queue.
                mRealReceiverObject = (BroadcastReceiver) clazz.newInstance();
                mInitSuccess = true;

                Application application = AgilePluginManager.instance().getPlugin(getPluginName()).getApplication();
                for (ReceiveTask task : mReceiveTasks) {
                    try {
                        // Replays use the plugin class loader for extras and the plugin
                        // Application as the context.
                        task.execute(mRealReceiverObject, application, classLoader);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Cleared only after every task has run. A task that throws is logged and the
                // remaining tasks still run.
                mReceiveTasks.clear();
            } else {
                Log.e(TAG, "receiver init fail, can not found class: " + recieverName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null plugin or a failed cast, leaves the receiver
            // uninitialized and keeps the queued tasks.
            mInitSuccess = false;
        }
    }

    /**
     * Captures one early broadcast so that it can be delivered after the real receiver exists.
     */
    public static class ReceiveTask {

        public Context mContext;
        public Intent mIntent;

        public static ReceiveTask create(Context context, Intent intent) {
            ReceiveTask task = new ReceiveTask();
            task.mIntent = intent;
            task.mContext = context;
            return task;
        }

        /**
         * Sets the extras class loader before delivery, as the direct path in onReceive does; a
         * null intent is passed through as it is.
         */
        public void execute(BroadcastReceiver receiver, Context context, ClassLoader classLoader) {
            Log.e(PluginUtils.logTag("ReceiveTask"), "execute delay receive task for receiver: " + receiver);
            if (mIntent != null) {
                mIntent.setExtrasClassLoader(classLoader);
            }
            receiver.onReceive(context, mIntent);
        }
    }
}
