package app.fenlalia;

import com.eldanex.gamesdk.entity.WLApplyPatchInfo;

import plugin.listener.PluginUpdateListener;

/**
 * An update listener that also hears when a patch starts and ends being applied.
 */
public interface PluginUpdateCallback extends PluginUpdateListener {
    void onPatchApplyStart(WLApplyPatchInfo info);

    void onPatchApplyEnd(WLApplyPatchInfo info);
}
