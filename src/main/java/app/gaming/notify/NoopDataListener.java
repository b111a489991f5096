/*
 * Shared WsManager.ResponseCallback singleton whose onResponse ignores the Data it receives and
 * returns at once.
 */
package app.gaming.notify;

import com.netease.android.cloudgame.gaming.ws.data.Data;

import app.gaming.websocket.WsManager;

public final class NoopDataListener implements WsManager.ResponseCallback {
   public static final NoopDataListener INSTANCE = new NoopDataListener();

   private NoopDataListener() {
   }

   @Override
   public final void onResponse(Data data) {
   }
}
