/*
 * Shared SimpleHttp failure listener singleton; each onFail call returns without using its code or
 * message.
 */
package app.gaming.notify;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class NoopErrorCallbackC implements SimpleHttp.FailListener {
   public static final NoopErrorCallbackC INSTANCE = new NoopErrorCallbackC();

   private NoopErrorCallbackC() {
   }

   @Override
   public final void onFail(int code, String msg) {
   }
}
