/*
 * Shared SimpleHttp failure listener singleton whose onFail discards the code and message;
 * GamingStatusRequest uses it.
 */
package app.gaming.notify;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class NoopErrorCallbackD implements SimpleHttp.FailListener {
   public static final NoopErrorCallbackD INSTANCE = new NoopErrorCallbackD();

   private NoopErrorCallbackD() {
   }

   @Override
   public final void onFail(int code, String msg) {
   }
}
