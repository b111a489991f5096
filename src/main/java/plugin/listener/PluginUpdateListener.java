/*
 * Adds nothing to WLPluginUpdateListener; it gives that interface a local name.
 */
package plugin.listener;

import com.eldanex.gamesdk.listener.WLPluginUpdateListener;

public interface PluginUpdateListener extends WLPluginUpdateListener {
}
