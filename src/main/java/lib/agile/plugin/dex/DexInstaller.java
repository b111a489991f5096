package lib.agile.plugin.dex;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import app.dynamic.PluginUtils;

/**
 * Installs the secondary dex files (classes2.dex, classes3.dex, ...) of an apk into a class
 * loader, the way MultiDex does for the host: they are extracted under the dex opt directory and
 * appended to the loader's dex path list.
 */
public class DexInstaller {

    public static void install(Context context, String apkPath, String dexOptPath, ClassLoader loader, String pluginName) throws Exception {
        File sourceApk = new File(apkPath);
        File dexDir = new File(dexOptPath);
        if (!dexDir.isDirectory() && !dexDir.mkdirs()) {
            throw new IOException("can not create dex dir: " + dexDir);
        }
        // The prefs prefix carries the plugin name, so uninstallPlugin removes these records too.
        String prefix = "agile_plugin_" + pluginName.replace(".", "_") + "_";
        List<? extends File> files = PluginUtils.loadSecondaryDex(context, sourceApk, dexDir, pluginName, false, prefix);
        if (files == null || files.isEmpty()) {
            return;
        }
        Field pathListField = findField(loader.getClass(), "pathList");
        Object pathList = pathListField.get(loader);
        Method addDexPath = pathList.getClass().getDeclaredMethod("addDexPath", String.class, File.class);
        addDexPath.setAccessible(true);
        for (File file : files) {
            Log.i("MultiDex", "install secondary dex " + file + " for plugin " + pluginName);
            addDexPath.invoke(pathList, file.getAbsolutePath(), dexDir);
        }
    }

    private static Field findField(Class<?> clazz, String name) throws NoSuchFieldException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name + " in " + clazz);
    }
}
