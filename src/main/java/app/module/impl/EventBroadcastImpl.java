/*
 * Packs an event type, code and info string into a Bundle and sends it as a LocalBroadcastManager
 * broadcast with the action "wlcg_event_action", so only receivers registered through
 * LocalBroadcastManager in this app get it.
 */
package app.module.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.module.ModuleMarkerB;

public class EventBroadcastImpl implements ModuleMarkerB {

    public void sendEventBroadcast(Context context, int eventType, int eventCode, String eventInfo) {
        Bundle bundle = new Bundle();
        bundle.putInt("wlcg_event_type",eventType);
        bundle.putInt("wlcg_event_code",eventCode);
        bundle.putString("wlcg_event_info",eventInfo);
        // Receivers must match this action and read the extras with the same three keys used
        // above.
        Intent intent = new Intent("wlcg_event_action");
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
