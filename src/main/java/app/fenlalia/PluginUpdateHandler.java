/*
 * Drives a plugin update for the wrapped PluginInfo as a load callback. applyUpdate first fills
 * the registered update-action provider with the task id and the old and new version numbers. It
 * then starts a rollback, a patch install or a whole-package install through manager.updatePlugin.
 * Each listener builds an update action holding the error code and message, marks the install or
 * rollback state as success or failure from the result code, and reports both the action and the
 * raw result. The patch path gets a ReadyCheck whose isReady starts a whole-package install when
 * one was supplied; the other paths pass a DisabledReadyCheck.
 */
package app.fenlalia;

import android.util.Log;

import com.eldanex.gamesdk.entity.PluginUpdateAction;
import com.eldanex.gamesdk.entity.WLPatchPluginUpdate;
import com.eldanex.gamesdk.entity.WLPluginUpdate;
import com.eldanex.gamesdk.entity.WLPluginUpdateResult;
import com.eldanex.gamesdk.entity.WLUpdateBase;
import com.eldanex.gamesdk.entity._enum.PluginActionStateEnum;
import com.eldanex.gamesdk.entity._enum.PluginUpdateTypeEnum;
import com.eldanex.gamesdk.listener.WLPluginUpdateListener;

import plugin.listener.DisabledReadyCheck;
import plugin.listener.LoadCallback;
import plugin.listener.ReadyCheck;
import app.module.ModuleMarkerH;
import app.module.ServiceRegistry;
import app.module.impl.UpdateActionProvider;
import app.log.Logger;
import app.plugin.util.PluginReporter;

public class PluginUpdateHandler implements LoadCallback {
    /**
     * This PluginInfo's versions, plugin bean and application feed every update and report made
     * here.
     */
    public final PluginInfo manager;

    public PluginUpdateHandler(PluginInfo manager) {
        this.manager = manager;
    }

    // loadMode 2 rolls back to the base version, 0 applies a patch or whole update.
    @Override
    public void applyUpdate(int loadMode, WLPatchPluginUpdate patchPluginUpdate, WLPluginUpdate wholeUpdate, String buid) {
        // The provider is looked up from the service registry on each call; when it is absent,
        // version bookkeeping is skipped and only an error is logged, but the update below still
        // runs.
        ModuleMarkerH markerApi = ServiceRegistry.get(ModuleMarkerH.class);
        if (markerApi != null) {
            int oldVersion = manager.getOldVersion();
            // The version stays -1 when loadMode is not 2 and neither update object is given; a
            // patch takes precedence over a whole update, so when both are present the patch
            // version code is recorded.
            int version = -1;
            if (loadMode == 2) {
                version = manager.getBaseVersion();
            } else {
                if (patchPluginUpdate != null) {
                    version = (int) patchPluginUpdate.getVersionCode();
                } else if (wholeUpdate != null) {
                    version = (int) wholeUpdate.getVersionCode();
                }
            }
            // The registry result is cast to UpdateActionProvider, so whatever is registered for
            // ModuleMarkerH must be of that type or this line throws ClassCastException.
            UpdateActionProvider provider = (UpdateActionProvider) markerApi;
            provider.taskId = buid;
            provider.oldVersion = oldVersion;
            provider.version = version;
            Logger.log(provider.logTag, "taskId is [" + buid + "],oldVerison is [" + oldVersion + "],newVersion is [" + version + "]");
            // The action fields mirror the provider fields only when the provider already holds an
            // action; otherwise only the provider's own fields change.
            PluginUpdateAction action = provider.updateAction;
            if (action != null) {
                action.setTaskId(buid);
                provider.updateAction.setOldVersion(String.valueOf(provider.oldVersion));
                provider.updateAction.setVersion(String.valueOf(provider.version));
            }
        } else {
            Log.e(PluginInfo.TAG, "when setPluginActionInfo ,GetPluginUpdateActionProtocol is null");
        }
        // Only modes 2 and 0 start an update; any other value reaches the error log at the end and
        // starts nothing.
        if (loadMode == 2) {
            PluginInfo.recordUpdateType(manager, PluginUpdateTypeEnum.RESET2BASEVERSION);
            Log.v(PluginInfo.TAG, "reset to baseVersion!");

            // A rollback needs no package from the caller: a new WLPluginUpdate carrying only this
            // plugin's name and update type 2 is built and passed to updatePlugin.
            final WLUpdateBase resetUpdate = new WLPluginUpdate();
            resetUpdate.setPluginName(manager.pluginBean.getPluginName());
            resetUpdate.setUpdateType(2);

            manager.updatePlugin(resetUpdate, new WLPluginUpdateListener() {
                @Override
                public void onUpdateResult(WLPluginUpdateResult resultBean) {
                    // A missing provider here skips the action report, but reportUpdateResult
                    // below still runs, so the raw code is reported for every rollback result.
                    ModuleMarkerH markerApi = ServiceRegistry.get(ModuleMarkerH.class);
                    if (markerApi != null) {
                        PluginUpdateAction updateAction = ((UpdateActionProvider) markerApi).buildUpdateAction(manager.application);
                        updateAction.setMsg(resultBean.errorCode + "," + resultBean.extraMsg);
                        updateAction.setType(PluginUpdateTypeEnum.RESET2BASEVERSION.value);
                        // For rollback results, 233 sets the back state to success and 234 sets it
                        // to failure; any other code leaves the back state unset and logs an
                        // error, and the action is still reported.
                        switch (resultBean.updateResultCode) {
                            case 233:
                                updateAction.setBackState(PluginActionStateEnum.SUCCESS.value);
                                break;
                            case 234:
                                updateAction.setBackState(PluginActionStateEnum.FAIL.value);
                                break;
                            default:
                                Log.e(PluginInfo.TAG_REPORT, "回滚不会走到这，走到这说明出错了!!!code=" + resultBean.updateResultCode);
                                break;
                        }
                        PluginReporter.reportPluginUpdateAction(manager.application, updateAction, true, true);
                    } else {
                        Log.e(PluginInfo.TAG_REPORT, "when report reset2BaseVersion,GetPluginUpdateActionProtocol is null");
                    }
                    PluginReporter.reportUpdateResult(manager.application, resultBean.updateResultCode, resultBean);
                }
            }, new DisabledReadyCheck());
        } else if (loadMode == 0) {
            // The patch is preferred: in this branch the whole update is used only by the fallback
            // in isReady and is never started alongside the patch.
            if (patchPluginUpdate != null) {
                PluginInfo.recordUpdateType(manager, PluginUpdateTypeEnum.PATCH_UPDATE);
                manager.updatePlugin(patchPluginUpdate, new WLPluginUpdateListener() {
                    @Override
                    public void onUpdateResult(WLPluginUpdateResult resultBean) {
                        ModuleMarkerH markerApi = ServiceRegistry.get(ModuleMarkerH.class);
                        if (markerApi != null) {
                            PluginUpdateAction updateAction = ((UpdateActionProvider) markerApi).buildUpdateAction(manager.application);
                            updateAction.setMsg(resultBean.errorCode + "," + resultBean.extraMsg);
                            updateAction.setType(PluginUpdateTypeEnum.PATCH_UPDATE.value);
                            // For patch results, 260 sets the install state to success and 270
                            // sets it to failure; other codes leave it unset and log an error, and
                            // the action is still reported.
                            switch (resultBean.updateResultCode) {
                                case 260:
                                    updateAction.setInstallState(PluginActionStateEnum.SUCCESS.value);
                                    break;
                                case 270:
                                    updateAction.setInstallState(PluginActionStateEnum.FAIL.value);
                                    break;
                                default:
                                    Log.e(PluginInfo.TAG_REPORT, "补丁更新不会走到这，走到这说明出错了!!!code=" + resultBean.updateResultCode);
                                    break;
                            }
                            PluginReporter.reportPluginUpdateAction(manager.application, updateAction, true, true);
                        } else {
                            Log.e(PluginInfo.TAG_REPORT, "when report patchUpdate,GetPluginUpdateActionProtocol is null");
                        }
                        PluginReporter.reportUpdateResult(manager.application, resultBean.updateResultCode, resultBean);
                    }
                }, new ReadyCheck() {
                    // Called when the patch update fails; falls back to the whole update if one is known.
                    @Override
                    public boolean isReady() {
                        Log.v(PluginInfo.TAG, "补丁包更新失败...");

                        // Without a whole update there is no fallback, so false is returned to the
                        // caller of isReady.
                        if (wholeUpdate == null) {
                            Log.v(PluginInfo.TAG, "未获取到整包信息，返回更新失败");
                            return false;
                        }
                        // The update type is recorded as WHOLE_UPDATE2 before the install starts,
                        // which keeps this fallback install distinct from a direct whole update
                        // recorded as WHOLE_UPDATE.
                        PluginInfo.recordUpdateType(manager, PluginUpdateTypeEnum.WHOLE_UPDATE2);
                        Log.v(PluginInfo.TAG, "准备进行整包更新...");
                        manager.updatePlugin(wholeUpdate, new WLPluginUpdateListener() {
                            @Override
                            public void onUpdateResult(WLPluginUpdateResult resultBean) {
                                // Map whole-update result codes to the patch-fallback codes.
                                if (resultBean.updateResultCode == 210) {
                                    // Because the code is rewritten in place, both the action and
                                    // the raw result report carry the new code: a result of 210 is
                                    // reported as 272 and counted as success, 220 becomes 273 and
                                    // counts as failure, and other codes pass unchanged to the
                                    // default branch.
                                    resultBean.updateResultCode = 272;
                                } else if (resultBean.updateResultCode == 220) {
                                    resultBean.updateResultCode = 273;
                                }

                                ModuleMarkerH markerApi = ServiceRegistry.get(ModuleMarkerH.class);
                                if (markerApi != null) {
                                    PluginUpdateAction updateAction = ((UpdateActionProvider) markerApi).buildUpdateAction(manager.application);
                                    updateAction.setMsg(resultBean.errorCode + "," + resultBean.extraMsg);
                                    updateAction.setType(PluginUpdateTypeEnum.WHOLE_UPDATE2.value);
                                    switch (resultBean.updateResultCode) {
                                        case 272:
                                            updateAction.setInstallState(PluginActionStateEnum.SUCCESS.value);
                                            break;
                                        case 273:
                                            updateAction.setInstallState(PluginActionStateEnum.FAIL.value);
                                            break;
                                        default:
                                            Log.e(PluginInfo.TAG_REPORT, "补丁更新失败走整包更新不会走到这，走到这说明出错了!!!code=" + resultBean.updateResultCode);
                                            break;
                                    }
                                    PluginReporter.reportPluginUpdateAction(manager.application, updateAction, true, true);
                                } else {
                                    Log.e(PluginInfo.TAG_REPORT, "when report [patchUpdate fail try wholeUpdate],GetPluginUpdateActionProtocol is null");
                                }
                                PluginReporter.reportUpdateResult(manager.application, resultBean.updateResultCode, resultBean);
                            }
                        }, new DisabledReadyCheck());
                        // True is returned once updatePlugin has been called for the whole update;
                        // the outcome of that install comes through the listener above, not
                        // through this return value.
                        return true;
                    }
                });
            } else if (wholeUpdate != null) {
                // This branch is reached only when no patch is given; here results 210 and 220 map
                // to success and failure, the same codes the fallback path renames to 272 and 273.
                PluginInfo.recordUpdateType(manager, PluginUpdateTypeEnum.WHOLE_UPDATE);
                manager.updatePlugin(wholeUpdate, new WLPluginUpdateListener() {
                    @Override
                    public void onUpdateResult(WLPluginUpdateResult resultBean) {
                        ModuleMarkerH markerApi = ServiceRegistry.get(ModuleMarkerH.class);
                        if (markerApi != null) {
                            PluginUpdateAction updateAction = ((UpdateActionProvider) markerApi).buildUpdateAction(manager.application);
                            updateAction.setMsg(resultBean.errorCode + "," + resultBean.extraMsg);
                            updateAction.setType(PluginUpdateTypeEnum.WHOLE_UPDATE.value);
                            switch (resultBean.updateResultCode) {
                                case 210:
                                    updateAction.setInstallState(PluginActionStateEnum.SUCCESS.value);
                                    break;
                                case 220:
                                    updateAction.setInstallState(PluginActionStateEnum.FAIL.value);
                                    break;
                                default:
                                    Log.e(PluginInfo.TAG_REPORT, "整包更新不会走到这，走到这说明出错了!!!code=" + resultBean.updateResultCode);
                                    break;
                            }
                            PluginReporter.reportPluginUpdateAction(manager.application, updateAction, true, true);
                        } else {
                            Log.e(PluginInfo.TAG_REPORT, "when report wholeUpdate,GetPluginUpdateActionProtocol is null");
                        }
                        PluginReporter.reportUpdateResult(manager.application, resultBean.updateResultCode, resultBean);
                    }
                }, new DisabledReadyCheck());
            } else {
                // With mode 0 and neither update object, nothing is started or reported beyond
                // this verbose log.
                Log.v(PluginInfo.TAG, "no patch or whole update!");
            }
        } else {
            Log.e(PluginInfo.TAG, "has error !!!");
        }
    }

}
