/*
 * Exercises the plug-in proxy registry. First, initialize reads the test app's own package with
 * its activities, services, providers and meta-data, and sorts the proxy components into ranges
 * keyed by process and launch mode. Second, once the host's meta-data is cleared, selectProcess
 * maps a plug-in service that asks for its own process onto the main process. Third, a service
 * proxy's binder is called before any plug-in is attached: a call that waits for a reply is
 * refused, and a one-way call is kept in the proxy's task list.
 */
package app.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Parcel;

import com.calbetra.agileplugin.dynamic.component.ServiceProxy0;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest's plug-in proxies: the registry groups them by process and launch mode. */
@RunWith(RobolectricTestRunner.class)
public class ProxyRegistryTest {

    @Test
    public void manifestProxiesAreGroupedByProcessAndLaunchMode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // GET_META_DATA is requested with the component flags because the registry also reads
        // application meta-data; the second test clears it and then gets no worker processes.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES
                        | PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
        ProxyRegistry registry = new ProxyRegistry();

        registry.initialize(app, info);

        String main = registry.mainProcessName;
        assertEquals(1, registry.processNames.size());
        // The one extra process is the main process name plus ":agile0"; the range key is the
        // process name, an underscore and "0", and that range holds two proxies (end minus start).
        assertEquals(main + ":agile0", registry.processNames.get(0));
        DynamicMappingTable.MappingRange standard = registry.mappingTable.activityRanges.get(main + "_0");
        assertEquals(2, standard.end - standard.start);
        // Eight activity ranges and two service ranges come from the manifest's proxy
        // declarations, so adding or removing proxies there changes these counts.
        assertEquals(8, registry.mappingTable.activityRanges.size());
        assertEquals(2, registry.mappingTable.serviceRanges.size());
        assertTrue(registry.proxyProviders.containsKey(main + ":agile0"));
    }

    @Test
    public void withoutWorkerProcessesAPlugInComponentOfItsOwnProcessIsMappedToTheMainProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProxyRegistry registry = new ProxyRegistry();
        // Flags 0 load no component lists, and clearing metaData below removes the setting that
        // yields worker processes, leaving only the main process.
        PackageInfo host = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        host.applicationInfo.metaData = null;
        registry.initialize(app, host);
        PackageInfo pluginInfo = new PackageInfo();
        pluginInfo.packageName = "com.plugin";
        pluginInfo.applicationInfo = new ApplicationInfo();
        ServiceInfo service = new ServiceInfo();
        service.name = "com.plugin.WorkService";
        service.processName = "com.plugin:work";
        service.applicationInfo = pluginInfo.applicationInfo;
        pluginInfo.services = new ServiceInfo[]{service};
        // Built from a hand-made PackageInfo whose only service asks for process
        // "com.plugin:work"; serviceMap is looked up by the service's class name.
        PluginPackage plugin = new PluginPackage(app, "plugin.apk", "plugin", false, pluginInfo);

        assertEquals(registry.mainProcessName, registry.selectProcess(plugin.serviceMap.get(service.name)));
    }

    @Test
    public void aServiceProxyBeforeItsPlugInIsReadyRefusesACallWaitingForItsReplyAndQueuesAOneWayCall() throws Exception {
        ServiceProxy0 proxy = new ServiceProxy0();
        // ProxyBinder is an inner class, so the binder's transactions go to this proxy's task
        // list.
        IBinder binder = proxy.new ProxyBinder(new Intent());

        // Flags 0 with a reply parcel means the caller waits for an answer; with no plug-in behind
        // the proxy yet, transact returns false.
        assertFalse(binder.transact(1, Parcel.obtain(), Parcel.obtain(), 0));
        // FLAG_ONEWAY with a null reply returns true and is stored as one task holding code 2,
        // which the next two assertions check.
        assertTrue(binder.transact(2, Parcel.obtain(), null, IBinder.FLAG_ONEWAY));
        assertEquals(1, proxy.mBinderTransactTasks.size());
        assertEquals(2, proxy.mBinderTransactTasks.get(0).mCode);
    }
}
