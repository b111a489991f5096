/*
 * HTTP failure listener that forwards the code and message to the launcher registry's
 * failWithCode, passing null as the third argument.
 */
package app.gaming.launch;

import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;
import com.netease.android.cloudgame.network.SimpleHttp;

public final class LauncherErrorCallback implements SimpleHttp.FailListener {
    public final GameLauncher.LauncherRegistry launcher;

    public LauncherErrorCallback(GameLauncher.LauncherRegistry launcherRegistry) {
        this.launcher = launcherRegistry;
    }

    @Override
    public final void onFail(int i, String str) {
        this.launcher.failWithCode(i, str, null);
    }
}
