/*
 * Declares one initialization callback, which receives the application, an AgilePlugin, an integer
 * index and a ServiceMarker.
 */
package app.module;

import android.app.Application;

import com.calbetra.agileplugin.AgilePlugin;

import plugin.listener.ServiceMarker;

public interface PluginInitializer {

    /**
     * 初始化
     */
    void init(Application application, AgilePlugin plugin, int index, ServiceMarker marker);
}
