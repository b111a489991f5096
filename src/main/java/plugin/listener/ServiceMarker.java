package plugin.listener;

import com.eldanex.gamesdk.entity.PluginVersionBean;

import java.util.List;

/**
 * Receives the plug-in version list from a PluginInitializer; null when it could not be had.
 */
public interface ServiceMarker {
    void onVersionListResult(List<PluginVersionBean> list);
}
