/*
 * Decorates a game-stream listener: every callback is forwarded unchanged to the wrapped delegate
 * when one is set, and a null delegate turns the callback into a no-op. The one addition is in
 * startGameScreen. Before forwarding, it records the moment the first game screen appears with the
 * crash catcher held by CrashCatchPlugin. If that catcher has not been created yet, the time is
 * queued on the plugin as a pending task instead, so the value is not lost.
 */
package plugin.listener;

import com.eldanex.bridge.crashsdk.ICrashCatch;
import com.eldanex.bridge.listener.WLCGListener;

import app.fenlalia.CrashCatchPlugin;
import app.fenlalia.FirstGameScreenTimeTask;

public class GameListenerWrapper implements WLCGListener {
    /**
     * May be null; each method checks it on every call, so it can also be replaced or cleared
     * after construction.
     */
    public WLCGListener delegate;

    public GameListenerWrapper(WLCGListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void OnGamePadVibration(int padIndex, int leftMotor, int rightMotor) {
        if (delegate != null) {
            delegate.OnGamePadVibration(padIndex, leftMotor, rightMotor);
        }
    }

    @Override
    public void onCursorData(int flags, String dataType, int len) {
        if (delegate != null) {
            delegate.onCursorData(flags, dataType, len);
        }
    }

    @Override
    public void onCursorData(String mouseEventJson) {
        if (delegate != null) {
            delegate.onCursorData(mouseEventJson);
        }
    }

    @Override
    public void onCursorPos(int mouseX, int mouseY) {
        if (delegate != null) {
            delegate.onCursorPos(mouseX, mouseY);
        }
    }

    /**
     * Passes the same array object on; the wrapper neither copies nor reads the bytes.
     */
    @Override
    public void onGameData(byte[] gData) {
        if (delegate != null) {
            delegate.onGameData(gData);
        }
    }

    @Override
    public void onGameDataWithKey(String key, byte[] gData) {
        if (delegate != null) {
            delegate.onGameDataWithKey(key, gData);
        }
    }

    @Override
    public void onGamePadSwitchMouse(boolean open, String name) {
        if (delegate != null) {
            delegate.onGamePadSwitchMouse(open, name);
        }
    }

    @Override
    public void onServerMessage(String[] strings) {
        if (delegate != null) {
            delegate.onServerMessage(strings);
        }
    }

    @Override
    public void onVirtualConnect(int i, String virtualPadId, String deviceId) {
        if (delegate != null) {
            delegate.onVirtualConnect(i, virtualPadId, deviceId);
        }
    }

    @Override
    public void onVirtualDisConnect(int state, String virtualPadId, String deviceId) {
        if (delegate != null) {
            delegate.onVirtualDisConnect(state, virtualPadId, deviceId);
        }
    }

    @Override
    public void onVirtualGamePadAxisEvent(int i, int i1, int i2, int i3) {
        if (delegate != null) {
            delegate.onVirtualGamePadAxisEvent(i, i1, i2, i3);
        }
    }

    @Override
    public void onVirtualGamePadOnkKey(int i, int i1, int i2) {
        if (delegate != null) {
            delegate.onVirtualGamePadOnkKey(i, i1, i2);
        }
    }

    @Override
    public void onWechatVirtualQrData(String base64Qr) {
        if (delegate != null) {
            delegate.onWechatVirtualQrData(base64Qr);
        }
    }

    @Override
    public void showConfigView() {
        if (delegate != null) {
            delegate.showConfigView();
        }
    }

    @Override
    public void showGameStatisticsData(String json) {
        if (delegate != null) {
            delegate.showGameStatisticsData(json);
        }
    }

    @Override
    public void startGameError(int errCode, String errMsg, String desc) {
        if (delegate != null) {
            delegate.startGameError(errCode, errMsg, desc);
        }
    }

    @Override
    public void startGameInfo(int flags, String infos) {
        if (delegate != null) {
            delegate.startGameInfo(flags, infos);
        }
    }

    @Override
    public void startGameScreen() {
        CrashCatchPlugin crashCatchPlugin = CrashCatchPlugin.getInstance();
        // Taken before the readiness check so that a queued task carries the time of this event,
        // not the time it later runs.
        long startTime = System.currentTimeMillis();
        ICrashCatch crashCatch = crashCatchPlugin.crashCatch;
        // The catcher field is read once into a local, so the null check and the call use the same
        // instance.
        if (crashCatch != null) {
            crashCatch.setFirstGameScreenTime(startTime);
        } else {
            // crash catcher not ready yet: queue the call
            crashCatchPlugin.addPendingTask(new FirstGameScreenTimeTask(crashCatchPlugin, "setFirstGameScreenTime", startTime));
        }
        // Timing is recorded before forwarding, so it is kept even if the delegate throws.
        if (delegate != null) {
            delegate.startGameScreen();
        }
    }

    /**
     * Pure pass-through, like every other callback except startGameScreen.
     */
    @Override
    public void videoCodecError(String codec) {
        if (delegate != null) {
            delegate.videoCodecError(codec);
        }
    }
}
