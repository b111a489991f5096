/*
 * Shared success listener singleton that casts the result to SimpleHttp.Response and does nothing
 * else; GamingStatusRequest installs it as its success listener.
 */
package app.gaming.notify;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class NoopResponseHandlerB implements SimpleHttp.SuccessListener {
   public static final NoopResponseHandlerB INSTANCE = new NoopResponseHandlerB();

   private NoopResponseHandlerB() {
   }

   @Override
   public final void onSuccess(Object result) {
      SimpleHttp.Response response = (SimpleHttp.Response)result;
   }
}
