/*
 * Shared SimpleHttp failure listener singleton; onFail ignores the error code and message it is
 * given.
 */
package app.gaming.notify;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class NoopErrorCallbackA implements SimpleHttp.FailListener {
   public static final NoopErrorCallbackA INSTANCE = new NoopErrorCallbackA();

   private NoopErrorCallbackA() {
   }

   @Override
   public final void onFail(int code, String msg) {
   }
}
