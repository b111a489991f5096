package d.a.a.a.util;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import com.netease.android.cloudgame.application.CGApp;

/**
 * Which process of the app this is. The main process is named after the package; the others are
 * "&lt;package&gt;:&lt;suffix&gt;", numbered ones having the suffix "p" and digits ("p3"). Plugins are
 * hosted in the main process and in the numbered ones; any other process runs no WebView.
 * Extends the name lookup of {@link com.netease.epay.logs.pacman.process.ProcessUtil}, asking the
 * framework first.
 */
public final class ProcessUtil extends com.netease.epay.logs.pacman.process.ProcessUtil {

    /** Whether this is a numbered process; null until first worked out. */
    public static Boolean numberedProcess;

    private static volatile String currentName;

    private ProcessUtil() {
    }

    /** The name of this process, or null when it cannot be read. Only a name found is kept. */
    public static String getProcessName() {
        String name = currentName;
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            name = Application.getProcessName();
        }
        if (TextUtils.isEmpty(name)) {
            name = com.netease.epay.logs.pacman.process.ProcessUtil.getProcessName();
        }
        if (!TextUtils.isEmpty(name)) {
            currentName = name;
        }
        return name;
    }

    /** The part of the process name after ':', "" for the main process. */
    public static String getProcessSuffix() {
        String name = getProcessName();
        if (name == null) {
            return "";
        }
        int colon = name.indexOf(':');
        return colon < 0 ? "" : name.substring(colon + 1);
    }

    public static boolean isMainProcess() {
        return TextUtils.equals(CGApp.getApplicationContext().getPackageName(), getProcessName());
    }

    public static boolean isNumberedProcess() {
        Boolean numbered = numberedProcess;
        if (numbered == null) {
            boolean nameKnown = !TextUtils.isEmpty(getProcessName());
            String suffix = getProcessSuffix();
            numbered = suffix.startsWith("p") && TextUtils.isDigitsOnly(suffix.substring(1));
            if (nameKnown) {
                numberedProcess = numbered;
            }
        }
        return numbered;
    }

    public static boolean isPluginProcess() {
        return isMainProcess() || isNumberedProcess();
    }

    public static boolean isNoWebViewProcess() {
        return !isPluginProcess();
    }
}
