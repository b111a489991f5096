package app.update;

import android.app.Application;
import android.util.Log;

import com.calbetra.agileplugin.AgilePlugin;
import com.eldanex.gamesdk.entity.WLPatchPluginUpdate;

import plugin.listener.PluginUpdateListener;

import app.plugin.util.LogTag;

/**
 * 补丁升级抽象类
 */
public abstract class AbstractPatchUpdater implements GameLifecycleListener {

    public String logTag = LogTag.buildLogTag("AbstractPatchUpdate");

    /**
     * 升级补丁
     * @param application application
     * @param pluginInfo 插件信息
     * @param updateInfo 升级包信息
     * @param listener 升级回调
     */
    public abstract void update(Application application, AgilePlugin pluginInfo,
                                WLPatchPluginUpdate updateInfo, PluginUpdateListener listener);

    /**
     * 回滚补丁
     * @param application application
     * @param pluginInfo 插件信息
     * @param updateInfo 回滚包信息
     * @param listener 升级回调
     */
    public abstract void rollback(Application application, AgilePlugin pluginInfo,
                                  WLPatchPluginUpdate updateInfo,PluginUpdateListener listener);

    @Override
    public void onGameStart() {
        Log.v(logTag,"onGameStart");
    }
    @Override
    public void onGameResume() {
        Log.v(logTag,"onGameResume");
    }
    @Override
    public void onGamePause() {
        Log.v(logTag,"onGamePause");
    }
    @Override
    public void onGameExit(boolean isExiting) {
        Log.v(logTag,"onGameExit");
    }
}
