/*
 * Receives the SDK's plugin-install result and logs its name, message and channel. It then marks
 * the plugin ready and runs the follow-up task.
 */
package app.plugin.obrevo;

import com.eldanex.gamesdk.entity.WLPluginInstallResult;
import com.eldanex.gamesdk.listener.WLPluginInstallListener;

import app.util.StringUtils2;

public final class PluginInstallCallback implements WLPluginInstallListener {
    public final ObreVoPlugin plugin;
    public final Runnable done;

    @Override
    public final void installPluginResult(WLPluginInstallResult result) {
        StringBuilder builder = new StringBuilder();
        builder.append(result == null ? null : result.pluginName);
        builder.append(' ');
        builder.append(result == null ? null : result.extraMsg);
        String channel = result == null ? null : result.channel;
        StringUtils2.logAppended(builder, channel, "ObreVo");
        // ready is set and done runs regardless of the result, even when it is null; the result is
        // only logged.
        plugin.ready = true;
        done.run();
    }

    public PluginInstallCallback(ObreVoPlugin plugin, Runnable done) {
        this.plugin = plugin;
        this.done = done;
    }
}
