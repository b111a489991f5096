/*
 * Shared SimpleHttp success listener whose onSuccess ignores the response; the private constructor
 * leaves the static INSTANCE as the only instance.
 */
package app.gaming.netstats;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class EmptySettingCallback implements SimpleHttp.SuccessListener {
    public static final EmptySettingCallback INSTANCE;

    @Override
    public void onSuccess(Object response) {
    }

    private EmptySettingCallback() {
    }

    static {
        EmptySettingCallback instance = new EmptySettingCallback();
        INSTANCE = instance;
    }
}
