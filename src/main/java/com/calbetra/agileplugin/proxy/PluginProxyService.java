/*
 * Stands in as the Android Service for a service class that lives in a plugin. The first onBind,
 * onRebind or onStartCommand runs checkInit, which calls init at once if the plugin is ready and
 * otherwise hands init to PluginProxy.startAndDoInit. init creates the real Service with the
 * plugin's class loader and context, then publishes mInitSuccess under mWaitInitLock to wake
 * binder threads blocked in ProxyBinder. It then replays the start commands and one-way
 * transactions queued in the meantime. From then on each lifecycle call is forwarded to the real
 * service, with the intent's extras class loader set to the plugin's. Subclasses supply the plugin
 * and service names.
 */
package com.calbetra.agileplugin.proxy;

import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.runtime.PluginClassLoader;
import com.calbetra.agileplugin.runtime.PluginContext;

import app.dynamic.PluginUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public abstract class PluginProxyService extends Service {
    /**
     * Set to true only by init, inside mWaitInitLock, after the real service's onCreate has
     * returned; every forwarding branch checks it.
     */
    public boolean mInitSuccess = false;
    /**
     * Monitor that ProxyBinder threads wait on and init notifies; it also guards the write of
     * mInitSuccess.
     */
    public final Object mWaitInitLock = new Object();
    /**
     * Start commands received before init; init replays them in arrival order and then clears the
     * list.
     */
    public List<StartCommandTask> mStartCommandTasks = new ArrayList<>();
    /**
     * One-way transactions that reached a ProxyBinder before init; each task holds its own copy of
     * the parcels.
     */
    public List<BinderTransactTask> mBinderTransactTasks = new ArrayList<>();
    public Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by the first checkInit before any work is done, so later calls skip init even while it
     * is still pending or after it failed.
     */
    public boolean hasInit = false;
    /**
     * getPluginName is called here while this class is being constructed, before a subclass's own
     * fields are assigned, so an override must not depend on them.
     */
    public final String TAG = PluginUtils.logTag(getPluginName());

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        checkInit(intent);

        if (mInitSuccess) {
            // The plugin's loader lets extras whose classes come from the plugin be unmarshalled
            // by the real service.
            ClassLoader loader = mRealServiceObject.getClassLoader();
            if (intent != null) intent.setExtrasClassLoader(loader);
            return mRealServiceObject.onBind(intent);
        }

        Log.e(TAG, "return proxy binder for intent: " + intent);
        // Before init, clients get a ProxyBinder. It holds their transactions, or queues one-way
        // ones, until the real service exists.
        return new ProxyBinder(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        checkInit(intent);

        if (mInitSuccess) {
            ClassLoader loader = mRealServiceObject.getClassLoader();
            if (intent != null) intent.setExtrasClassLoader(loader);
            mRealServiceObject.onRebind(intent);
        }

        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkInit(intent);

        if (mInitSuccess) {
            ClassLoader loader = mRealServiceObject.getClassLoader();
            if (intent != null) intent.setExtrasClassLoader(loader);
            return mRealServiceObject.onStartCommand(intent, flags, startId);
        }
        Log.e(TAG, "delay start command for intent: " + intent + ", service: " + getServiceName());
        // The intent, flags and startId are kept so that init can replay this call on the real
        // service.
        mStartCommandTasks.add(StartCommandTask.create(intent, flags, startId));
        // For now the caller gets the base Service result; the real service's own result from the
        // replay is discarded.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (mInitSuccess) {
            ClassLoader loader = mRealServiceObject.getClassLoader();
            if (intent != null) intent.setExtrasClassLoader(loader);
            return mRealServiceObject.onUnbind(intent);
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // The real service is destroyed only if init fully succeeded; one whose onCreate threw is
        // not.
        super.onDestroy();
        if (mInitSuccess) {
            mRealServiceObject.onDestroy();
        }
    }

    public static class BinderTransactTask {
        public Intent mIntent;
        public int mCode;
        public Parcel mData;
        public Parcel mReply;
        public int mFlags;

        /**
         * Gets the binder by calling the real service's onBind with the stored intent, then
         * transacts on it; if onBind returns null the call is dropped. Both parcels are recycled
         * in every case, so a task can run only once.
         */
        public void execute(Service service, ClassLoader loader) throws RemoteException {
            if (mIntent != null) mIntent.setExtrasClassLoader(loader);
            try {
                IBinder binder = service.onBind(mIntent);
                if (binder != null) {
                    Log.e(PluginUtils.logTag("BinderTransactTask"), "execute delay transact, code: " + mCode + ", service: " + service);
                    binder.transact(mCode, mData, mReply, mFlags);
                }
            } finally {
                mData.recycle();
                mReply.recycle();
            }
        }

        /**
         * Copies the bytes of data, and of reply if it is non-null, into parcels the task owns,
         * since the task outlives this transact call; data must not be null. Both copies are
         * rewound to position 0 so the later transact reads them from the start.
         */
        public static BinderTransactTask create(Intent intent, int code, Parcel data, Parcel reply, int flags) {
            BinderTransactTask task = new BinderTransactTask();
            task.mIntent = intent;
            task.mCode = code;
            task.mData = Parcel.obtain();
            task.mData.appendFrom(data, 0, data.dataSize());
            task.mData.setDataPosition(0);

            task.mReply = Parcel.obtain();
            if (reply != null) task.mReply.appendFrom(reply, 0, reply.dataSize());
            task.mReply.setDataPosition(0);

            task.mFlags = flags;
            return task;
        }
    }

    public static class StartCommandTask {
        public Intent mIntent;
        public int mStartId;
        public int mFlags;

        /**
         * Replays the call with the original flags and startId; the service's return value is
         * ignored.
         */
        public void execute(Service service, ClassLoader loader) {
            Log.e(PluginUtils.logTag("StartCommandTask"), "execute delay start command for service: " + service);
            if (mIntent != null) mIntent.setExtrasClassLoader(loader);
            service.onStartCommand(mIntent, mFlags, mStartId);
        }

        public static StartCommandTask create(Intent intent, int flags, int startId) {
            StartCommandTask task = new StartCommandTask();
            task.mIntent = intent;
            task.mFlags = flags;
            task.mStartId = startId;
            return task;
        }
    }

    /**
     * Wraps onBind so that ProxyBinder can run it as a FutureTask on the main thread and wait for
     * the binder.
     */
    public static class ServiceBindCallable implements Callable<IBinder> {
        public Intent intent;
        public Service service;

        public ServiceBindCallable(Intent intent, Service service) {
            this.intent = intent;
            this.service = service;
        }

        @Override
        public IBinder call() {
            return this.service.onBind(this.intent);
        }
    }

    /**
     * attachBaseContext is protected in ContextWrapper, so it is reached by reflection to give the
     * real service the plugin context as its base. A failure is only logged, and init goes on with
     * the unattached service.
     */
    private void attachPluginContext(Service s, Context pluginContext) {
        try {
            Class[] paramClasses = {Context.class};
            Method attachMethod = ContextWrapper.class.getDeclaredMethod("attachBaseContext", paramClasses);
            attachMethod.setAccessible(true);
            attachMethod.invoke(s, pluginContext);
        } catch (Exception e) {
            Log.e(TAG, "service attachBaseContext fail: ", e);
        }
    }

    public Service mRealServiceObject;

    /**
     * Binder handed to clients that bind before init; once the real service exists, it forwards
     * each transaction to that service's binder.
     */
    public class ProxyBinder extends Binder {
        public IBinder mIBinder;
        public Intent mIntent;

        public ProxyBinder(Intent intent) {
            this.mIntent = intent;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Binder threads block until the real service has been created
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                // The wait happens once, with no loop. After a wakeup or an interrupt that leaves
                // mInitSuccess false, the transaction falls through to the check below.
                synchronized (mWaitInitLock) {
                    if (!mInitSuccess) {
                        try {
                            Log.e(TAG, "wait for service init: " + getServiceName());
                            mWaitInitLock.wait();
                            Log.e(TAG, "service init success: " + getServiceName());
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }

            // The main thread never waits above. A call before init that waits for its reply
            // cannot get one, so it fails; a one-way call is queued and returns true.
            if (!mInitSuccess) {
                if ((flags & FLAG_ONEWAY) == 0) {
                    return false;
                }
                Log.e(TAG, "delay transact, code: " + code + ", service: " + getServiceName());
                mBinderTransactTasks.add(BinderTransactTask.create(mIntent, code, data, reply, flags));
                return true;
            }

            Intent intent = mIntent;
            ClassLoader loader = mRealServiceObject.getClass().getClassLoader();
            if (intent != null) intent.setExtrasClassLoader(loader);
            // The real onBind runs on the main thread: directly when the call is already there,
            // otherwise posted to mHandler while this binder thread blocks in future.get(). If
            // onBind throws or returns null, mIBinder stays null and the next transaction tries
            // again.
            if (mIBinder == null) {
                Callable<IBinder> callable = new ServiceBindCallable(mIntent, mRealServiceObject);
                FutureTask<IBinder> future = new FutureTask<>(callable);
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    future.run();
                } else {
                    mHandler.post(future);
                }

                try {
                    mIBinder = future.get();
                } catch (Exception e) {
                    Log.e(TAG, "get binder exception.", e);
                }
            }
            if (mIBinder != null) {
                return mIBinder.transact(code, data, reply, flags);
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Returning null keeps clients in this process from using the ProxyBinder as a local
         * interface, so their calls go through transact and are forwarded.
         */
        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return null;
        }
    }

    public boolean isPluginReady() {
        return AgilePluginManager.instance().isPluginReady(getPluginName());
    }

    /**
     * Runs once per instance. A ready plugin gets init on this thread before returning. Otherwise
     * a PluginProxy is built from the PluginInfo parsed out of the agile_plugin_info extra, or
     * from the plugin name when the intent is null or nothing parses, and it is given init as its
     * callback.
     */
    public void checkInit(Intent intent) {
        if (hasInit) return;
        hasInit = true;

        if (isPluginReady()) {
            init();
        } else {
            com.calbetra.agileplugin.PluginInfo info = null;
            if (intent != null) {
                info = com.calbetra.agileplugin.PluginInfo.parse(intent.getStringExtra("agile_plugin_info"));
            }
            PluginProxy proxy = null;
            if (info != null) {
                proxy = new PluginProxy(info);
            } else {
                proxy = new PluginProxy(getPluginName());
            }

            proxy.startAndDoInit(new Runnable() {
                @Override
                public void run() {
                    PluginProxyService.this.init();
                }
            });
        }
    }

    /**
     * init reads both names to find the plugin and load the service class; getPluginName also
     * names the log tag.
     */
    public abstract String getPluginName();
    public abstract String getServiceName();

    /**
     * Order matters: load the class, instantiate it, attach the context, then call onCreate. Only
     * after that is mInitSuccess published and the waiting threads woken. Start commands are
     * replayed before binder tasks. An exception before that leaves mInitSuccess false and the
     * queues kept; either way the waiting threads are woken.
     */
    public void init() {
        try {
            PluginClassLoader loader = AgilePluginManager.instance().getPlugin(getPluginName()).getClassLoader();
            PluginContext pluginContext = AgilePluginManager.instance().getPlugin(getPluginName()).getPluginContext();
            Class<?> cls;
            // Opt start-up plugins load the class named by PluginProxy.getOptComponentName for
            // this service; others load the service name through loadOwnClass.
            if (AgilePluginManager.instance().getPlugin(getPluginName()).isOptStartUp()) {
                cls = loader.loadClass(PluginProxy.getOptComponentName(getPluginName(), getServiceName()));
            } else {
                cls = loader.loadOwnClass(getServiceName());
            }
            mRealServiceObject = (Service) cls.newInstance();

            attachPluginContext(mRealServiceObject, pluginContext);

            mRealServiceObject.onCreate();

            synchronized (mWaitInitLock) {
                mInitSuccess = true;
                mWaitInitLock.notifyAll();
            }

            for (StartCommandTask task : mStartCommandTasks) {
                task.execute(mRealServiceObject, loader);
            }
            mStartCommandTasks.clear();

            for (BinderTransactTask task : mBinderTransactTasks) {
                task.execute(mRealServiceObject, loader);
            }
            mBinderTransactTasks.clear();
        } catch (Exception e) {
            Log.e(TAG, "service init fail: ", e);
            synchronized (mWaitInitLock) {
                if (mRealServiceObject == null) mInitSuccess = false;
                mWaitInitLock.notifyAll();
            }
        }
    }
}
