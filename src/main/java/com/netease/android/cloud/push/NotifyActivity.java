/*
 * Turns a tapped notification into the message page, then closes itself. A msg_id extra is put
 * into the web URL and routed to the full-screen web view, and a MessageHolder event is posted in
 * every case, even when the id is null.
 */
package com.netease.android.cloud.push;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;

import app.network.ApiPaths;
import app.event.EventBus;
import app.event.EventBusHolder;

public class NotifyActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String msg_id = getIntent().getStringExtra("msg_id");
        if (msg_id != null) {
          ARouter.getInstance().build("/libgaming/WebViewFullScreenActivity").withString("Url", String.format(ApiPaths.env.webUrl + "/index.html#/message/%s", msg_id)).navigation(this);
        }
        ((EventBus) EventBusHolder.instance).post(new MessageHolder(msg_id));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Finishing on the first resume makes this screen a pass-through that sets no content view
        // of its own.
        finish();
    }

    public static final class MessageHolder {
        public MessageHolder(String msgId) {
        }
    }
}
