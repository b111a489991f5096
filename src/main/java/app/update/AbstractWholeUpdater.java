package app.update;

import android.app.Application;
import android.util.Log;

import com.calbetra.agileplugin.AgilePlugin;
import com.eldanex.gamesdk.entity.WLPluginUpdate;
import com.eldanex.gamesdk.listener.WLPluginUpdateListener;

import app.plugin.util.LogTag;

/**
 * 整包升级抽象类
 */
public abstract class AbstractWholeUpdater implements GameLifecycleListener {

    public String logTag = LogTag.buildLogTag("AbstractWholeUpdate");

    /**
     * 升级整包
     * @param application application
     * @param pluginInfo 插件信息
     * @param updateInfo 升级包信息
     * @param listener 升级回调
     */
    public abstract void update(Application application, AgilePlugin pluginInfo,
                                WLPluginUpdate updateInfo, WLPluginUpdateListener listener);

    /**
     * 回滚整包
     * @param application application
     * @param pluginInfo 插件信息
     * @param updateInfo 回滚包信息
     * @param listener 升级回调
     */
    public abstract void rollback(Application application, AgilePlugin pluginInfo,
                                  WLPluginUpdate updateInfo, WLPluginUpdateListener listener);

    @Override
    public void onGameStart() {
        Log.i(logTag,"onGameStart");
    }
    @Override
    public void onGameResume() {
        Log.i(logTag,"onGameResume");
    }
    @Override
    public void onGamePause() {
        Log.i(logTag,"onGamePause");
    }
    @Override
    public void onGameExit(boolean isExiting) {
        Log.i(logTag,"onGameExit:"+isExiting);
    }
}
