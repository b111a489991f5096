package plugin.listener;

import com.eldanex.gamesdk.entity.WLPatchPluginUpdate;
import com.eldanex.gamesdk.entity.WLPluginUpdate;

/**
 * Told how the checked plug-in update is to be applied: the load mode, the patch or whole update
 * found (either may be null) and the version id it came from.
 */
public interface LoadCallback {
    void applyUpdate(int loadMode, WLPatchPluginUpdate patchPluginUpdate, WLPluginUpdate wholeUpdate, String buid);
}
