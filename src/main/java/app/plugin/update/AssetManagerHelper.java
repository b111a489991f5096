package app.plugin.update;

import android.content.res.AssetManager;
import android.content.res.Resources;

import java.lang.reflect.Method;

/**
 * Builds one AssetManager that holds the host's assets and a plugin apk, for plugins whose
 * resources are merged with the host's (PluginInfo.bundle / mergeResource).
 */
public class AssetManagerHelper {

    /**
     * The host apk is added first, then the plugin apk. Any failure (the
     * platform may refuse the non-public addAssetPath) is thrown to the caller.
     */
    public static AssetManager createAssetManager(Resources hostResources, String apkPath) throws IllegalAccessException, InstantiationException, java.lang.reflect.InvocationTargetException {
        AssetManager assetManager = AssetManager.class.newInstance();
        Method addAssetPath;
        try {
            addAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
        } catch (NoSuchMethodException e) {
            throw new IllegalAccessException("AssetManager.addAssetPath is not available: " + e);
        }
        addAssetPath.setAccessible(true);
        String hostApk = com.calbetra.agileplugin.AgilePluginManager.instance().getHostApplication().getApplicationInfo().sourceDir;
        if (((Integer) addAssetPath.invoke(assetManager, hostApk)) == 0) {
            throw new IllegalAccessException("can not add host asset path: " + hostApk);
        }
        if (((Integer) addAssetPath.invoke(assetManager, apkPath)) == 0) {
            throw new IllegalAccessException("can not add plugin asset path: " + apkPath);
        }
        return assetManager;
    }
}
