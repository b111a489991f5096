/*
 * A Runnable that reads the comma-separated "disable_login" setting (default "guest") from
 * CustomizeSettings and tells the callback whether its parts include "qrsj_mini_cn_1". When the
 * setting reads as null, the callback gets true.
 */
package app.mibetix;

import com.netease.android.cloudgame.config.CustomizeSettings;

import java.util.List;

import kotlin.text.StringsKt;

public final class LoginDisableChecker implements Runnable {
    public final MiniV1Config.BoolCallback callback;

    public LoginDisableChecker(MiniV1Config.BoolCallback boolCallback) {
        callback = boolCallback;
    }

    @Override
    public final void run() {
        List<String> parts;
        MiniV1Config.BoolCallback boolCallback = callback;
        String bool = CustomizeSettings.instance.getString("disable_login", "guest");
        if (bool != null) {
            parts = StringsKt.split(bool, new String[]{","}, false, 0);
        } else {
            parts = null;
        }
        Boolean valueOf = parts != null ? Boolean.valueOf(parts.contains("qrsj_mini_cn_1")) : null;
        boolCallback.onResult(valueOf != null ? valueOf.booleanValue() : true);
    }
}
