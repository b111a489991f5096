/*
 * Lazily builds and caches a fixed PluginConfig describing the container, the game plugin, the
 * crash plugin and the SDK and game library version names, with remote plugin loading switched
 * off. The first call to getPluginConfig creates the config, and later calls return the same
 * instance unless config is replaced from outside.
 */
package app.module.impl;

import com.eldanex.gamesdk.entity.PluginConfig;

import app.module.ModuleMarkerL;
import app.plugin.util.LogTag;

public class RemotePluginConfigProvider implements ModuleMarkerL {

    static {
        // The built tag is discarded; the call only runs once when the class loads.
        LogTag.buildLogTag("GetPluginConfig");
    }

    public PluginConfig config;

    public PluginConfig getPluginConfig() {
        if (config == null){
            config = new PluginConfig();
            config.setLoadRemotePlugin(false);
            // 容器信息
            config.setContainerVerName("wl_V20231127_3.30.8-xc");
            config.setContainerVerCode(3308);

            // 壳依赖的业务插件信息
            config.setGamePluginName("obrevo_game");
            // RemotePluginManager compares this base version code with the one read from a
            // downloaded plugin, and a download is accepted only when the two are equal.
            config.setGamePluginBaseVerCode(100808);
            config.setGamePluginVerName("1008.0.8-xc");
            config.setGamePluginVerCode(100808);
            // 壳依赖的crash信息
            config.setFenlaLiaName("wl_catchcrash");
            config.setFenlaLiaBaseVerCode(130);
            config.setFenlaLiaVerName("V20230601_1.3.0");
            config.setFenlaLiaVerCode(130);
            // sdk与游戏库版本名称
            config.setWlcgsdkVerName("V3.30.8_20231127_1008.0.8-xc");
            config.setGameLibraryVerName("V4.10.0_20231127-22.0.0-bate-best(touch)");
        }
        return config;
    }
}
