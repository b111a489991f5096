/*
 * Failure listener that pairs with FileTokenCallback: it ignores the code and message and sends an
 * empty text message under the same key, so the key still gets a reply.
 */
package app.callback.login;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class FileTokenErrorCallback implements SimpleHttp.FailListener {
    public final PriviLinHandleBusiness handler;

    public final String key;

    public FileTokenErrorCallback(PriviLinHandleBusiness handler, String key) {
        this.handler = handler;
        this.key = key;
    }

    @Override
    public final void onFail(int unused, String unused2) {
        handler.sendTextMessage(3, "", key);
    }
}
