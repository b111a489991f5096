/*
 * Receives update outcomes: onResult for completed checks, onError for failures, each with a
 * PluginUpdateInfo.
 */
package plugin.upgrade;

import com.calbetra.agileplugin.PluginUpdateInfo;

public interface UpdateListener {

    void onResult(PluginUpdateInfo info);

    void onError(PluginUpdateInfo info);
}
