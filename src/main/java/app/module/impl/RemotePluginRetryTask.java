/*
 * Performs one retry: it reports the manager's current retry count to loadListener.tryAgain, then
 * calls startDownload on the same manager, so its counter and fields carry over between attempts.
 */
package app.module.impl;

import plugin.listener.PluginTag;

public class RemotePluginRetryTask implements Runnable{

    public final RemotePluginManager loader;

    public RemotePluginRetryTask(RemotePluginManager loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        RemotePluginManager pluginLoader = loader;
        PluginTag loadListener = pluginLoader.loadListener;
        int retryCount = pluginLoader.retryCounter.retryCount;
        loadListener.tryAgain(retryCount);

        loader.startDownload();
    }
}
