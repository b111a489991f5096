/*
 * Adapts a bound service in the com.privilin.cloud package to the AbsCloudGameHandler plugin.
 * Creating the game activity binds to that service and destroying it unbinds; while connected,
 * aidlService forwards getDeviceInfo and the extra lookup over Binder. Before the connection
 * callback arrives, after a disconnect, or on a RemoteException, the lookups return null.
 */
package com.valtetor.cloud.instance;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.privilin.cloud.ICloudGameService;
import com.netease.ntunisdk.cloudplugin.AbsCloudGameHandler;

public class CloudGameHandler extends AbsCloudGameHandler
{

    private ICloudGameService aidlService;
    private boolean bound;
    private ServiceConnection connection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // Connection callbacks arrive on the main thread after bindService returns, so the
            // getters can see null until this runs.
            aidlService = ICloudGameService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            aidlService = null;
        }
    };

    @Override
    public void onGameActivityCreate(Activity activity)
    {
        if (activity == null)
        {
            return;
        }

        try
        {
            Intent intent = new Intent();
            intent.setClassName("com.privilin.cloud", "com.privilin.cloud.service.CloudGameService");
            activity.bindService(intent, connection, Service.BIND_AUTO_CREATE);
            bound = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onGameActivityDestroy(Activity activity)
    {
        if (activity == null)
        {
            return;
        }
        // Unbinding is skipped only when no bind was requested.
        if (bound)
        {
            bound = false;
            activity.unbindService(connection);
        }
    }

    @Override
    public String getDeviceInfo()
    {
        try
        {
            if (aidlService != null)
            {
                return aidlService.getDeviceInfo();
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getExtra(String key)
    {
        try
        {
            // Only the key "extra" is served; any other key returns null without a remote call.
            if ("extra".equals(key) && aidlService != null)
            {
                return aidlService.getExtra();
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getSource()
    {
        return "dashen";
    }

    @Override
    public String getVersion()
    {
        return "1.0.0";
    }

}
