/*
 * Runs the plugin start-up sequence on the shared GameService. It loads plugin info, initializes
 * WorkManager at most once, and registers an InstallResultDispatcher as the task queue's install
 * callback before starting plugin init. It then hands the crash SDK the tenant id, the container
 * version name and code, the report domain and the can-init flag, ending with its init call. Each
 * of these steps reads gameBridge.crashCatch afresh, so if the SDK appears partway through, later
 * steps go direct while earlier ones stay queued.
 */
package app.bridge.task;

import android.util.Log;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.eldanex.bridge.crashsdk.ICrashCatch;
import com.eldanex.gamesdk.listener.WLPluginInstallListener;

import app.fenlalia.CanInitCrashSdkTask;
import app.fenlalia.ContainerSdkVerCodeTask;
import app.fenlalia.ContainerSdkVerNameTask;
import app.fenlalia.CrashCatchPlugin;
import app.fenlalia.LogGameLifecycle;
import app.fenlalia.PluginInitTask;
import app.fenlalia.ReportUrlDomainTask;
import app.fenlalia.TenantIdTask;
import obrevo.game.GameService;
import app.network.ApiPaths;

public class InitPluginRunnable implements Runnable {
    public final GameService manager;

    public final WLPluginInstallListener listener;

    public InitPluginRunnable(GameService manager, WLPluginInstallListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void run() {
        manager.pluginManager.initPluginInfo(manager.application);

        // manager.exiting becomes true only after WorkManager.initialize returns, so a failed
        // attempt leaves it false and a later run tries again, while a run after a success only
        // logs a warning.
        if (!manager.exiting) {
            Log.d(GameService.TAG, "workmanager will init");
            try {
                WorkManager.initialize(manager.application.getApplicationContext(), new Configuration.Builder().build());
                Log.d(GameService.TAG, "workmanager init success");
                manager.exiting = true;
            } catch (Exception e) {
                //ignored
            }
        } else {
            Log.w(GameService.TAG, "workmanager is already init");
        }

        Log.i(LogGameLifecycle.TAG, "initPlugin");

        // The dispatcher wraps the caller's listener and is registered before initPlugin starts,
        // so that listener is still told of each install result.
        manager.taskQueue.setInstallCallback(new InstallResultDispatcher(manager, listener));
        manager.gameBridge.initPlugin(null);

        // Each setter goes straight to the crash SDK when loaded, otherwise it is queued
        CrashCatchPlugin tenantBridge = manager.gameBridge;
        String tenantId = manager.tenantKey;
        ICrashCatch tenantCatch = tenantBridge.crashCatch;
        if (tenantCatch != null) {
            tenantCatch.setTenantId(tenantId);
        } else {
            tenantBridge.addPendingTask(new TenantIdTask(tenantBridge, "setTenantId", 20, tenantId));
        }

        CrashCatchPlugin verNameBridge = manager.gameBridge;
        String containerName = manager.getContainerVerName2();
        ICrashCatch verNameCatch = verNameBridge.crashCatch;
        if (verNameCatch != null) {
            verNameCatch.setContainerSdkVerName(containerName);
        } else {
            verNameBridge.addPendingTask(new ContainerSdkVerNameTask(verNameBridge, "setContainerSdkVerName", 20, containerName));
        }

        CrashCatchPlugin verCodeBridge = manager.gameBridge;
        // The numeric container version code is sent as text, so 42 becomes "42" for both the
        // direct setter and the queued task.
        String containerCode = String.valueOf(manager.getContainerVerCode2());
        ICrashCatch verCodeCatch = verCodeBridge.crashCatch;
        if (verCodeCatch != null) {
            verCodeCatch.setContainerSdkVerCode(containerCode);
        } else {
            verCodeBridge.addPendingTask(new ContainerSdkVerCodeTask(verCodeBridge, "setContainerSdkVerCode", 20, containerCode));
        }

        CrashCatchPlugin domainBridge = manager.gameBridge;
        ICrashCatch domainCatch = domainBridge.crashCatch;
        if (domainCatch != null) {
            // The host is computed in both branches, so a queued task carries the value computed
            // now.
            domainCatch.setReportUrlDomain(ApiPaths.host("https://collect.example"));
        } else {
            domainBridge.addPendingTask(new ReportUrlDomainTask(domainBridge, "setReportUrlDomain", 20, ApiPaths.host("https://collect.example")));
        }

        CrashCatchPlugin canInitBridge = manager.gameBridge;
        boolean canCrashSDKInit = manager.enabled;
        ICrashCatch canInitCatch = canInitBridge.crashCatch;
        if (canInitCatch != null) {
            canInitCatch.setCanInitCrashSDK(canCrashSDKInit);
        } else {
            canInitBridge.addPendingTask(new CanInitCrashSdkTask(canInitBridge, "setCanInitCrashSDK", 20, canCrashSDKInit));
        }

        CrashCatchPlugin initBridge = manager.gameBridge;
        ICrashCatch initCatch = initBridge.crashCatch;
        // Init comes last, so when the SDK is already loaded, every setting above is applied
        // before init runs.
        if (initCatch != null) {
            initCatch.init(initBridge.plugin.getApplication());
        } else {
            initBridge.addPendingTask(new PluginInitTask(initBridge, "initCrashSdk", -10));
        }
    }
}
