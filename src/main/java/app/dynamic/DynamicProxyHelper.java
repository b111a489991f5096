/*
 * Routes plugin service starts and binds, activity launches, static broadcasts and provider URIs
 * through proxy components. The should* checks decide from the resolved package whether an intent
 * belongs to the plugin. findDynamicService and findDynamicActivity then look the intent up in the
 * plugin's loaded package maps. When a lookup fails, installPluginThen installs the plugin up to
 * the INSTALL_LOADED_APK step and retries inside its callback, so those starts happen later.
 * Service and activity paths add the plugin info JSON as an "agile_plugin_info" extra and have
 * DynamicProxyManager redirect the intent. Activities are launched through an ActivityStarter that
 * fixes which Android start call is used.
 */
package app.dynamic;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ComponentInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.PluginInfo;
import com.calbetra.agileplugin.PluginInstallResult;

import install.steps.InstallStep;

import java.util.List;

import v.c.plugin.PluginInitCallback;

public class DynamicProxyHelper {
    public static final String TAG = PluginUtils.logTag("DynamicProxyHelper");

    /**
     * 为Service替换代理Service
     *
     * @param plugin  AgilePlugin
     * @param intent  Intent
     * @param context Context
     * @return Result
     */
    public static ComponentName startPluginService(AgilePlugin plugin, Intent intent, Context context) {
        // Returns null without starting anything when plugin or intent is null or the service is
        // not to be proxied; otherwise returns whatever startDynamicService reports.
        if (plugin != null && intent != null) {
            if (shouldProxyService(intent, context, plugin)) {
                return startDynamicService(plugin.getPluginInfo(), intent, context);
            }
        }
        return null;
    }

    /**
     * Decides by the resolved service's package. Disabled proxying gives false, an unresolvable
     * intent gives true, the base application's package gives false, the plugin application's
     * package gives true, and any other package gives false. The base check runs first, so if both
     * applications share a package name the service is not proxied.
     */
    public static boolean shouldProxyService(Intent intent, Context context, AgilePlugin plugin) {
        if (!plugin.isDynamicProxyEnable()) {
            return false;
        }

        // 外部服务，也需要代理，不支持设为透传
        ResolveInfo resolveInfo = context.getPackageManager().resolveService(intent, 0);
        if (resolveInfo == null || resolveInfo.serviceInfo == null) {
            return true;
        }

        // 透传服务
        if (plugin.getBaseApplication().getPackageName().equals(resolveInfo.serviceInfo.packageName)) {
            return false;
        }

        // 插件服务
        if (plugin.getApplication().getPackageName().equals(resolveInfo.serviceInfo.packageName)) {
            return true;
        }

        // 其他服务
        return false;
    }

    /**
     * 启动代理 Service
     *
     * @param pluginInfo PluginInfo
     * @param intent     Intent
     * @param context    Context
     * @return Result
     */

    public static ComponentName startDynamicService(final PluginInfo pluginInfo, final Intent intent, final Context context) {
        // Any null argument returns null and nothing is started.
        if (pluginInfo == null || intent == null || context == null) {
            return null;
        }
        // The extra is put on the caller's own intent before the lookup, so both the immediate and
        // the deferred start carry it.
        intent.putExtra("agile_plugin_info", pluginInfo.toJsonString());

        final ReceiverEntry componentRecord = findDynamicService(context, pluginInfo.name, intent);
        if (componentRecord == null) {
            Log.e(TAG, "start service: " + intent + ", dynamic service info is null, try to load plugin info.");
            // On a failed lookup, installs the plugin, then repeats the lookup and starts the
            // redirected intent from the callback; an exception there is only logged.
            installPluginThen(pluginInfo, new Runnable() {
                @Override
                public void run() {
                    ReceiverEntry executeComponent = findDynamicService(context, pluginInfo.name, intent);
                    if (executeComponent != null) {
                        Log.e(TAG, "start service: " + intent + ", dynamic service info: " + executeComponent.componentInfo.name + ", start it.");
                        try {
                            Intent transitIntent = DynamicProxyManager.getInstance().redirectIntent(executeComponent, intent, pluginInfo);
                            context.getApplicationContext().startService(transitIntent);
                        } catch (Exception e) {
                            Log.e(TAG, "start service fail, intent:" + intent + " service name:" + executeComponent.componentInfo.name + " plugin:" + executeComponent.plugin.pluginName, e);
                        }
                    } else {
                        Log.e(TAG, "start service: " + intent + ", dynamic service info is null, maybe not exist.");
                    }
                }
            });
            // Returned at once, before the deferred start has run, so the caller gets a non-null
            // transit service name even when the later lookup finds nothing.
            return new ComponentName(context.getPackageName(), "com.calbetra.agileplugin.dynamic.transit.AgileTransitService0");
        } else {
            //find the target component.   start it.

            Log.e(TAG, "start service: " + intent + ", dynamic service info: " + componentRecord.componentInfo.name + ", start it.");
            try {
                Intent transitIntent = DynamicProxyManager.getInstance().redirectIntent(componentRecord, intent, pluginInfo);

                context.getApplicationContext().startService(transitIntent);
            } catch (Exception e) {
                Log.e(TAG, "start service fail, intent:" + intent + " service name:" + componentRecord.componentInfo.name + " plugin:" + componentRecord.plugin.pluginName, e);
            }
            // Reports the plugin's own component, not the transit service the redirected intent
            // targets; a failed startService is only logged and this value is still returned.
            return new ComponentName(componentRecord.componentInfo.packageName, componentRecord.componentInfo.name);
        }
    }

    /**
     * 从插件Service信息表中，获取代理Service容器信息
     *
     * @param pluginName 插件名称
     * @param intent     Intent
     * @return Result
     */
    public static ReceiverEntry findDynamicService(Context context, String pluginName, Intent intent) {
        // Returns null when the intent is null, the plugin name is empty, the plugin is unknown to
        // AgilePluginManager or its package is not loaded; otherwise matches the intent against
        // serviceMap.
        if (intent == null) {
            return null;
        }

        if (TextUtils.isEmpty(pluginName)) {
            return null;
        }

        AgilePlugin plugin = AgilePluginManager.instance().getPlugin(pluginName);
        if (plugin == null) {
            return null;
        }

        PluginPackage loadedApk = plugin.getLoadedApk();
        if (loadedApk == null) {
            return null;
        }
        return loadedApk.findComponent(intent, context, loadedApk.serviceMap);
    }

    /**
     * 为Activity替换代理Activity
     *
     * @param activity    Activity
     * @param intent      Intent
     * @param requestCode Request Code
     * @return Result
     */
    public static boolean startPluginActivityForResult(AgilePlugin plugin, final Activity activity, Intent intent, int requestCode, final Bundle bundle) {
        // Returns true whenever the intent is judged proxied, even when pluginInfo is null and
        // nothing is launched; false means the intent was left alone.
        if (plugin != null && intent != null && shouldProxyActivity(intent, activity, plugin)) {
            PluginInfo pluginInfo = plugin.getPluginInfo();
            if (pluginInfo != null) {
                startDynamicActivity(pluginInfo, activity, intent, new ActivityResultStarter(activity, requestCode, bundle));
            }
            return true;
        }
        return false;
    }

    /**
     * Same rule as startPluginActivityForResult, launching through ContextActivityStarter with the
     * optional bundle.
     */
    public static boolean startPluginActivity(AgilePlugin plugin, final Context context, Intent intent, final Bundle bundle) {
        if (plugin != null && intent != null) {
            if (shouldProxyActivity(intent, context, plugin)) {
                PluginInfo pluginInfo = plugin.getPluginInfo();
                if (pluginInfo != null) {
                    startDynamicActivity(pluginInfo, context, intent, new ContextActivityStarter(bundle, context));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike shouldProxyService, an activity that resolves outside both applications is not
     * proxied. An unresolvable one still is, and the base application's package is checked before
     * the plugin's.
     */
    public static boolean shouldProxyActivity(Intent intent, Context context, AgilePlugin plugin) {
        if (!plugin.isDynamicProxyEnable()) {
            return false;
        }

        // 无法解析的Activity，交由代理处理
        ComponentInfo componentInfo = intent.resolveActivityInfo(context.getPackageManager(), 0);
        if (componentInfo == null) {
            return true;
        }

        // 透传Activity
        if (plugin.getBaseApplication().getPackageName().equals(componentInfo.packageName)) {
            return false;
        }

        // 插件Activity
        if (plugin.getApplication().getPackageName().equals(componentInfo.packageName)) {
            return true;
        }

        // 外部Activity，不做代理，不做插件化路由
        return false;
    }

    public static boolean startActivityFromChild(AgilePlugin plugin, final Activity activity, final Activity fromActivity, Intent intent, int requestCode, final Bundle bundle) {
        // Also requires fromActivity; the launch goes through the caller activity's
        // startActivityFromChild with fromActivity as the child.
        if (plugin != null && intent != null && fromActivity != null && shouldProxyActivity(intent, activity, plugin)) {
            PluginInfo pluginInfo = plugin.getPluginInfo();
            if (pluginInfo != null) {
                startDynamicActivity(pluginInfo, activity, intent, new ChildActivityStarter(activity, fromActivity, requestCode, bundle));
            }
            return true;
        }
        return false;
    }

    public static boolean startActivityFromFragment(AgilePlugin plugin, final Activity activity, final Fragment fromFragment, Intent intent, int requestCode, final Bundle options) {
        // Requires fromFragment; the launch goes through startActivityFromFragment on the
        // activity.
        if (plugin != null && intent != null && fromFragment != null && shouldProxyActivity(intent, activity, plugin)) {
            PluginInfo pluginInfo = plugin.getPluginInfo();
            if (pluginInfo != null) {
                startDynamicActivity(pluginInfo, activity, intent, new FragmentActivityStarter(activity, fromFragment, requestCode, options));
            }
            return true;
        }
        return false;
    }

    /**
     * 启动代理 Activity
     *
     * @param pluginInfo      PluginInfo
     * @param context         Context
     * @param intent          Intent
     * @param activityStarter Activity 启动器
     */
    public static void startDynamicActivity(final PluginInfo pluginInfo, final Context context, final Intent intent, final ActivityStarter activityStarter) {
        // Has no null checks of its own, so a null pluginInfo or intent throws here; every caller
        // shown checks both first.
        intent.putExtra("agile_plugin_info", pluginInfo.toJsonString());

        final ReceiverEntry componentRecord = findDynamicActivity(context, pluginInfo.name, intent);
        if (componentRecord == null) {
            Log.e(TAG, "start activity: " + intent + ", dynamic activity info is null, try to load plugin info.");
            // On a miss the launch is deferred to installPluginThen's callback with the same
            // starter; the method returns at once and reports nothing either way.
            installPluginThen(pluginInfo, new Runnable() {
                @Override
                public void run() {
                    ReceiverEntry executeComponent = findDynamicActivity(context, pluginInfo.name, intent);
                    if (executeComponent != null) {
                        Log.e(TAG, "start activity: " + intent + ", dynamic activity info: " + executeComponent.componentInfo.name + ", start it.");
                        try {
                            Intent transitIntent = DynamicProxyManager.getInstance().redirectIntent(executeComponent, intent, pluginInfo);
                            activityStarter.start(transitIntent);
                        } catch (Exception e) {
                            Log.e(TAG, "start activity fail, intent: " + intent + ", activity name: " + executeComponent.componentInfo.name + ", plugin: " + executeComponent.plugin.pluginName, e);
                        }
                    } else {
                        Log.e(TAG, "start activity: " + intent + ", dynamic activity info is null, maybe not exist.");
                    }
                }
            });

        } else {
            //find the target component.   start it.

            Log.e(TAG, "start activity: " + intent + ", dynamic activity info: " + componentRecord.componentInfo.name + ", start it.");
            try {
                Intent transitIntent = DynamicProxyManager.getInstance().redirectIntent(componentRecord, intent, pluginInfo);
                // A redirect or start failure is caught and logged, never thrown to the caller.
                activityStarter.start(transitIntent);
            } catch (Exception e) {
                Log.e(TAG, "start activity fail, intent: " + intent + ", activity name: " + componentRecord.componentInfo.name + ", plugin: " + componentRecord.plugin.pluginName, e);
            }
        }
    }

    /**
     * 从插件Activity信息表中，获取代理Activity容器信息
     *
     * @param pluginName 插件名称
     * @param intent     Intent
     * @return Result
     */
    public static ReceiverEntry findDynamicActivity(Context context, String pluginName, Intent intent) {
        // Same null chain as findDynamicService, matching against activityMap instead of
        // serviceMap.
        if (intent == null) {
            return null;
        }

        if (TextUtils.isEmpty(pluginName)) {
            return null;
        }

        AgilePlugin plugin = AgilePluginManager.instance().getPlugin(pluginName);
        if (plugin == null) {
            return null;
        }

        PluginPackage loadedApk = plugin.getLoadedApk();
        if (loadedApk == null) {
            return null;
        }
        return loadedApk.findComponent(intent, context, loadedApk.activityMap);
    }


    /**
     * 为Activity替换代理Activity
     *
     * @param activity    Activity
     * @param intent      Intent
     * @param requestCode Request Code
     */
    public static void startDynamicActivityForResult(final PluginInfo pluginInfo, final Activity activity, Intent intent, int requestCode, final Bundle bundle) {
        // Does nothing when pluginInfo, intent or activity is null, and unlike
        // startPluginActivityForResult it skips the proxy decision.
        if (pluginInfo != null && intent != null && activity != null) {
            startDynamicActivity(pluginInfo, activity, intent, new ActivityResultStarter(activity, requestCode, bundle));
        }
    }

    /**
     * 为Activity替换代理Activity
     *
     * @param context Context
     * @param intent  Intent
     */
    public static void startDynamicActivityWithBundle(final PluginInfo pluginInfo, Intent intent, final Context context, final Bundle bundle) {
        // Does nothing when pluginInfo, intent or context is null; a null bundle is allowed and
        // selects the plain startActivity call.
        if (pluginInfo != null && intent != null && context != null) {
            startDynamicActivity(pluginInfo, context, intent, new ContextActivityStarter(bundle, context));
        }
    }


    /**
     * 作为第三方apk插件, 调用provider方
     *
     * @param mPlugin 第三方apk插件元数据描述
     * @param uri     原始Uri
     * @return 包装后的uri
     */
    public static Uri resolveProviderUri(PluginInfo mPlugin, Uri uri) {
        // The original uri is returned whenever no proxy provider is found, including when either
        // argument is null or the plugin is not ready.
        if (mPlugin == null || uri == null){
            return uri;
        }
        if (AgilePluginManager.instance().isPluginReady(mPlugin.name)) {
            String authority = null;
            String rawUri = uri.toString();
            if (!TextUtils.isEmpty(rawUri)) {
                int index = rawUri.indexOf("://");
                if (index >= 0 && rawUri.length() >= index + "://".length() + 1) {
                    authority = rawUri.substring(index + "://".length());
                    index = authority.indexOf("/");
                    if (index > 0) {
                        authority = authority.substring(0, index);
                    }
                }
            }

            ReceiverEntry record = null;
            String pluginName = mPlugin.name;
            if (!TextUtils.isEmpty(pluginName) && !TextUtils.isEmpty(authority)) {
                AgilePlugin plugin = AgilePluginManager.instance().getPlugin(pluginName);
                if (plugin != null) {
                    PluginPackage loadedApk = plugin.getLoadedApk();
                    if (loadedApk != null && loadedApk.packageInfo.providers != null) {
                        // The first declared provider whose authority string equals the extracted
                        // one supplies its entry from providerMap, looked up by class name.
                        for (ProviderInfo providerInfo : loadedApk.packageInfo.providers) {
                            if (providerInfo.authority.equals(authority)) {
                                record = loadedApk.providerMap.get(providerInfo.name);
                                break;
                            }
                        }
                    }
                }
            }

            ProviderInfo info = null;
            if (record != null) {
                // The proxy provider is chosen per process: selectProcess names the process for
                // this entry, and proxyProviders maps that name to a provider.
                ProxyRegistry processTable = DynamicProxyManager.getInstance().registry;
                String processName = processTable.selectProcess(record);
                if (TextUtils.isEmpty(processName)) {
                    // A null or empty process name leaves info null, so the original uri is
                    // returned.
                    Log.e(ProxyRegistry.TAG, "getDynamicProvider processName null!");
                } else {
                    info = processTable.proxyProviders.get(processName);
                }
            }

            if (info != null) {
                rawUri = uri.toString();
                int index = rawUri.indexOf("://") + "://".length();
                StringBuilder sb = new StringBuilder();
                sb.append(rawUri.substring(0, index));
                sb.append(info.authority);
                sb.append("/");
                sb.append(mPlugin.name);
                sb.append("/");
                sb.append(rawUri.substring(index));
                return Uri.parse(sb.toString());
            }
            Log.e(TAG, "call plugin provider dynamic provider not find, plugin: " + mPlugin.name + " uri: " + uri);
        } else {
            Log.e(TAG, "call plugin provider plugin not install: " + mPlugin.name + " uri: " + uri);
        }
        return uri;
    }

    public static void sendBroadcast(final PluginInfo pluginInfo, final Intent intent, final Context context) {
        // Broadcasts are dispatched only when pluginInfo.isThird is set.
        if (pluginInfo == null || intent == null || !pluginInfo.isThird) {
            return;
        }
        // A ready plugin gets the broadcast now. Otherwise it is sent from the install success
        // callback, only logged on failure, and not sent from the suspend callback.
        if (AgilePluginManager.instance().isPluginReady(pluginInfo.name)) {

            dispatchBroadcast(pluginInfo, intent, context);
        } else {
            AgilePluginManager.instance().install(pluginInfo, new PluginInitCallback() {
                @Override
                public void onInitSuccess(PluginInstallResult result) {
                    dispatchBroadcast(pluginInfo, intent, context);
                }

                @Override
                public void onInitFailure(PluginInstallResult result) {
                    Log.e(TAG, "send broadcast to static receiver, install third " + pluginInfo.name + " fail, installResult: " + result.toString());
                }

                @Override
                public void onInitSuspend(PluginInstallResult result) {

                }
            }, null);
            Log.d(TAG, "send broadcast to static receiver,  plugin install: " + pluginInfo.name + " intent: " + intent);
        }
    }

    /**
     * Returns quietly when the plugin or its loaded package is missing.
     */
    public static void dispatchBroadcast(PluginInfo pluginInfo, Intent intent, Context context) {
        AgilePlugin plugin = AgilePluginManager.instance().getPlugin(pluginInfo.name);
        if (plugin == null) return;
        PluginPackage loadedApk = plugin.getLoadedApk();
        if (loadedApk == null) return;

        // 1. 优先以显式声明为准
        ComponentName component = intent.getComponent();
        // With no explicit component, the selector intent replaces intent entirely, so the
        // selector is what gets matched and dispatched.
        if (component == null && intent.getSelector() != null) {
            intent = intent.getSelector();
            component = intent.getComponent();
        }

        if (component != null) {
            // An explicit component outside the plugin's package is not delivered here.
            if (!component.getPackageName().equals(loadedApk.packageInfo.packageName)) {
                //brocast send to external components
                return;
            }
            String className = component.getClassName();
            // targetRecord is null when className is not in receiverMap and is passed on as is.
            ReceiverEntry targetRecord = loadedApk.receiverMap.get(className);

            PluginUtils.dispatchStaticBroadcast(intent, context, loadedApk.pluginName, targetRecord, pluginInfo);
        } else {
            // 2.再以隐式声明为准
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                // An intent with neither a component nor an action is logged and dropped.
                Log.e("APlugin", "sendBroadcastToStaticReceiver action null, intent:" + intent);
                return;
            }
            // Implicit case: receivers registered for the action are filtered by their intent
            // filters. Each match is dispatched separately, so one broadcast may reach several
            // receivers.
            List<ReceiverEntry> receivers = loadedApk.componentListMap.get(action);
            if (receivers != null) {
                for (ReceiverEntry receiver : receivers) {
                    if (PluginUtils.matchesIntentFilters(context, intent, receiver.intentFilters)) {
                        PluginUtils.dispatchStaticBroadcast(intent, context, loadedApk.pluginName, receiver, pluginInfo);
                    }
                }
            }
        }
    }

    /**
     * Returns false without binding when plugin or intent is null or the service is not proxied.
     */
    public static boolean bindPluginService(AgilePlugin plugin, Intent intent, ServiceConnection conn, int flags, Context context) {
        if (plugin != null && intent != null) {
            if (shouldProxyService(intent, context, plugin)) {
                return bindDynamicService(plugin.getPluginInfo(), intent, conn, flags, context);
            }
        }
        return false;
    }

    /**
     * Returns bindService's result on an immediate lookup hit. It returns false for null
     * arguments, for a failed redirect or bind, and on the deferred path, even though the bind may
     * succeed later in the install callback.
     */
    public static boolean bindDynamicService(final PluginInfo pluginInfo, final Intent intent, final ServiceConnection conn, final int flags, final Context context) {
        if (pluginInfo == null || intent == null || context == null) {
            return false;
        }
        intent.putExtra("agile_plugin_info", pluginInfo.toJsonString());

        final ReceiverEntry componentRecord = findDynamicService(context, pluginInfo.name, intent);
        if (componentRecord == null) {
            Log.e(TAG, "bind service: " + intent + ", dynamic service info is null, try to load plugin info.");
            installPluginThen(pluginInfo, new Runnable() {
                @Override
                public void run() {
                    ReceiverEntry executeComponent = findDynamicService(context, pluginInfo.name, intent);
                    if (executeComponent != null) {
                        Log.e(TAG, "bind service: " + intent + ", dynamic service info: " + executeComponent.componentInfo.name + ", start it.");
                        try {
                            Intent transitIntent = DynamicProxyManager.getInstance().redirectIntent(executeComponent, intent, pluginInfo);
                            context.getApplicationContext().bindService(transitIntent, conn, flags);
                        } catch (Exception e) {
                            Log.e(TAG, "bind service fail, intent:" + intent + " service name:" + executeComponent.componentInfo.name + " plugin:" + executeComponent.plugin.pluginName, e);
                        }
                    } else {
                        Log.e(TAG, "bind service: " + intent + ", dynamic service info is null, maybe not exist.");
                    }
                }
            });

            return false;
        } else {
            Log.e(TAG, "bind service: " + intent + ", dynamic service info: " + componentRecord.componentInfo.name + ", start it.");
            try {
                Intent transitIntent = DynamicProxyManager.getInstance().redirectIntent(componentRecord, intent, pluginInfo);

                return context.getApplicationContext().bindService(transitIntent, conn, flags);
            } catch (Exception e) {
                Log.e(TAG, "bind service fail, intent:" + intent + " service name:" + componentRecord.componentInfo.name + " plugin:" + componentRecord.plugin.pluginName, e);
            }
            return false;
        }
    }

    /**
     * Runs callback on install success, or once a suspended install reports INSTALL_LOADED_APK or
     * a later step; the listener is removed before callback runs. On failure the callback never
     * runs, so a deferred start is dropped.
     */
    public static void installPluginThen(final PluginInfo pluginInfo, final Runnable callback) {
        AgilePluginManager.instance().install(pluginInfo, InstallStep.INSTALL_LOADED_APK, new PluginInitCallback() {
            @Override
            public void onInitSuccess(PluginInstallResult result) {
                AgilePluginManager.instance().removePluginInitListener(result.pluginName, this);

                callback.run();
            }

            @Override
            public void onInitFailure(PluginInstallResult result) {

            }

            @Override
            public void onInitSuspend(PluginInstallResult result) {
                Log.e(TAG, "plugin install by step: " + result.installState);

                if (result.installState.compareTo(InstallStep.INSTALL_LOADED_APK) >= 0) {
                    AgilePluginManager.instance().removePluginInitListener(result.pluginName, this);

                    callback.run();
                }

            }
        }, null);
    }

    /**
     * 以指定的Intent启动Activity
     */
    public interface ActivityStarter {
        /**
         * Receives the transit intent from redirectIntent; each implementation fixes which Android
         * start call and which extra arguments are used.
         */
        public void start(Intent intent);
    }
}
