/*
 * Receives plugin install results, acts on the shared task queue, and then forwards each result to
 * the wrapped listener. Code 110 copies the loaded plugin objects into GameService, drains the
 * delayed tasks in sorted order, drops pending listeners, requests an auto-update at most once per
 * queue, and passes game SDK versions to the crash SDK. Code 120 reports an error to pending
 * listeners and discards the delayed tasks. Any other code is only forwarded.
 */
package app.bridge.task;

import android.app.Application;
import android.util.Log;

import androidx.annotation.Nullable;

import com.calbetra.agileplugin.AgilePlugin;
import com.eldanex.bridge.crashsdk.ICrashCatch;
import com.eldanex.bridge.listener.ResutCallBackListener;
import com.eldanex.bridge.listener.WLCGListener;
import com.eldanex.gamesdk.R$string;
import com.eldanex.gamesdk.entity.WLPluginInstallResult;
import com.eldanex.gamesdk.listener.WLPluginInstallListener;

import app.util.StringUtils2;
import app.fenlalia.CrashCatchPlugin;
import app.fenlalia.GameSdkBaseVerCodeTask;
import app.fenlalia.GameSdkVerCodeTask;
import app.fenlalia.GameSdkVerNameTask;
import app.fenlalia.PluginInfo;
import app.fenlalia.PluginUpdateHandler;
import app.module.ModuleMarkerC;
import app.module.ServiceRegistry;
import app.module.impl.PluginUpdateChecker;
import app.log.Logger;
import app.plugin.util.PluginReporter;

import v.a.b.task.TaskRunnable;
import obrevo.game.GameService;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class InstallResultDispatcher implements WLPluginInstallListener {

    /**
     * Equality is by identity, so two dispatchers wrapping the same listener never compare equal.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        return this == obj;
    }

    public final GameService gameService;

    public final WLPluginInstallListener listener;

    public InstallResultDispatcher(GameService gameService, WLPluginInstallListener listener) {
        this.gameService = gameService;
        this.listener = listener;
    }


    @Override
    public void installPluginResult(final WLPluginInstallResult result) {

        int installResultCode = result.installResultCode;
        if (installResultCode == 110) {
            PluginInfo taskQueue = gameService.taskQueue;
            // The plugin objects are copied before any delayed task runs, so tasks that read
            // gameService.wlcgGame or agilePlugin see the loaded values.
            gameService.agilePlugin = taskQueue.agilePlugin;
            gameService.wlcgGame = taskQueue.wlcgGame;
            Logger.info(PluginInfo.TAG_DELAY_TASK, StringUtils2.messageBuilder("delayTaskList size：").append(taskQueue.delayTasks.size()).toString());
            synchronized (taskQueue.delayTasks) {
                // Tasks run in TaskRunnable's natural order; code synchronizing on delayTasks
                // waits until the drain has finished.
                Collections.sort(taskQueue.delayTasks);
                while (!taskQueue.delayTasks.isEmpty()) {
                    // poll removes each task before it runs, so no task runs twice; null entries
                    // are skipped.
                    TaskRunnable task = taskQueue.delayTasks.poll();
                    if (task != null) {
                        Log.i(PluginInfo.TAG_DELAY_TASK, "run task ：" + task.getName());
                        task.run();
                    }
                }
                // After a success, the pending error listeners are dropped without being called.
                taskQueue.pendingListeners.clear();
            }

            // Ask the update protocol for a plugin update once per install
            PluginInfo updateQueue = gameService.taskQueue;
            try {
                if (!updateQueue.autoUpdateEnabled) {
                    Log.i(PluginInfo.TAG_AUTO_UPDATE, "plugin cannot auto update,because is false!!!");
                } else if (updateQueue.autoUpdateRequested) {
                    Log.d(PluginInfo.TAG_AUTO_UPDATE, "also excute autoUpdateRequest!!!!");
                } else {
                    // The flag is set before the request, so a throw or a missing protocol still
                    // prevents a second request for this queue.
                    updateQueue.autoUpdateRequested = true;
                    Logger.info(PluginInfo.TAG_AUTO_UPDATE, "start autoUpdateRequest");
                    ModuleMarkerC updateProtocol = ServiceRegistry.get(ModuleMarkerC.class);
                    if (updateProtocol == null) {
                        Log.w(PluginInfo.TAG_AUTO_UPDATE, "WLCGPluginUpdateProtocol is null!");
                    } else {
                        Application application = updateQueue.application;
                        AgilePlugin agilePlugin = updateQueue.agilePlugin;
                        PluginUpdateHandler updateHandler = new PluginUpdateHandler(updateQueue);
                        ((PluginUpdateChecker) updateProtocol).requestPluginUpdate(application, agilePlugin, updateHandler);
                    }
                }
            } catch (Exception e) {
                // The exception is logged and swallowed so the version reporting and the listener
                // forward still happen.
                StringUtils2.logError(e, StringUtils2.messageBuilder("autoUpdateRequest has exception:\n"), PluginInfo.TAG_UPDATE_ERROR);
            }

            CrashCatchPlugin verNameBridge = gameService.gameBridge;
            String gameSdkVerName = gameService.taskQueue.getGameSdkVerName();
            ICrashCatch verNameCatch = verNameBridge.crashCatch;
            if (verNameCatch != null) {
                verNameCatch.setGameSdkVerName(gameSdkVerName);
            } else {
                verNameBridge.addPendingTask(new GameSdkVerNameTask(verNameBridge, "setGameSdkVerName", gameSdkVerName));
            }

            CrashCatchPlugin verCodeBridge = gameService.gameBridge;
            // Version codes are sent as text, so 3 becomes "3".
            String gameSdkVerCode = String.valueOf(gameService.taskQueue.getGameSdkVerCode());
            ICrashCatch verCodeCatch = verCodeBridge.crashCatch;
            if (verCodeCatch != null) {
                verCodeCatch.setGameSdkVerCode(gameSdkVerCode);
            } else {
                verCodeBridge.addPendingTask(new GameSdkVerCodeTask(verCodeBridge, "setGameSdkVerCode", gameSdkVerCode));
            }

            CrashCatchPlugin baseVerCodeBridge = gameService.gameBridge;
            String gameSdkBaseVerCode = String.valueOf(gameService.taskQueue.getGameSdkBaseVerCode());
            ICrashCatch baseVerCodeCatch = baseVerCodeBridge.crashCatch;
            if (baseVerCodeCatch != null) {
                baseVerCodeCatch.setGameSdkBaseVerCode(gameSdkBaseVerCode);
            } else {
                baseVerCodeBridge.addPendingTask(new GameSdkBaseVerCodeTask(baseVerCodeBridge, "setGameSdkBaseVerCode", gameSdkBaseVerCode));
            }
        } else if (installResultCode == 120) {
            PluginInfo taskQueue = gameService.taskQueue;
            try {
                synchronized (taskQueue.pendingListeners) {
                    Logger.error(PluginInfo.TAG_INSTALL_FAIL, "WLCGResultListener will call error ");
                    Iterator<Map.Entry<String, Object>> iterator = taskQueue.pendingListeners.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, Object> entry = iterator.next();
                        Log.v(PluginInfo.TAG_INSTALL_FAIL, "key:" + entry.getKey());
                        Object value = entry.getValue();
                        // Entries are still removed when their value is null or
                        // taskQueue.installResult is unset; codes come from
                        // taskQueue.installResult, not the result argument.
                        if (value != null && taskQueue.installResult != null) {
                            // errorCode fills the message's format argument, so errorCode 7 is
                            // placed into the localized install-failure text.
                            String errorMessage = taskQueue.application.getString(R$string.wl_plugin_install_fail,
                                    Integer.valueOf(taskQueue.installResult.errorCode));
                            // Values of neither listener type are removed without a call;
                            // WLCGListener gets an empty middle argument.
                            if (value instanceof ResutCallBackListener) {
                                ((ResutCallBackListener) value).error(taskQueue.installResult.installResultCode, errorMessage);
                            } else if (value instanceof WLCGListener) {
                                ((WLCGListener) value).startGameError(taskQueue.installResult.installResultCode, "", errorMessage);
                            }
                        }
                        iterator.remove();
                    }
                    // Delayed tasks are discarded, so work queued before the failure never runs.
                    taskQueue.delayTasks.clear();
                }
            } catch (Exception e) {
                // If a listener throws, the walk stops, leaving later entries and the delayed
                // tasks in place, and the result is still forwarded below.
                StringUtils2.logError(e, StringUtils2.messageBuilder("installFailCallback has exception:\n"), PluginInfo.TAG_INSTALL_FAIL);
            }
        }

        // Every result code reaches the listener, posted after the branch above has finished on
        // the calling thread; a null listener is skipped and its exceptions are only logged.
        PluginReporter.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (listener != null) {
                        listener.installPluginResult(result);
                    }
                } catch (Exception e) {
                    StringUtils2.logError(e, StringUtils2.messageBuilder("installResultCode=").append(result.installResultCode).append(" and installPluginResult has exception："), GameService.TAG);
                }
            }
        });
    }
}
