/*
 * Shared SimpleHttp failure listener singleton whose onFail takes no action on any code or
 * message.
 */
package app.gaming.notify;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class NoopErrorCallbackB implements SimpleHttp.FailListener {
   public static final NoopErrorCallbackB INSTANCE = new NoopErrorCallbackB();

   private NoopErrorCallbackB() {
   }

   @Override
   public final void onFail(int code, String msg) {
   }
}
