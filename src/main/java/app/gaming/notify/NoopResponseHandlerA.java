/*
 * Shared success listener singleton that casts the result to SimpleHttp.Response and otherwise
 * does nothing; a result of another type throws ClassCastException.
 */
package app.gaming.notify;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class NoopResponseHandlerA implements SimpleHttp.SuccessListener {
   public static final NoopResponseHandlerA INSTANCE = new NoopResponseHandlerA();

   private NoopResponseHandlerA() {
   }

   @Override
   public final void onSuccess(Object result) {
      SimpleHttp.Response response = (SimpleHttp.Response)result;
   }
}
