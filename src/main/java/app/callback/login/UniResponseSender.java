/*
 * MessageSender that wraps each Uni response as a JSON message, with "m" set to "onReceiveUniResp"
 * and the response under "p1", and sends it through the CloudMPay client.
 */
package app.callback.login;

import app.pay.api.CloudMPayHolder;
import uni.callback.MessageSender;

import java.util.HashMap;

import org.json.JSONObject;

public final class UniResponseSender implements MessageSender {
    @Override
    public void sendMessage(String result) {
        if (CloudMPayHolder.get() == null) {
            throw null;
        }
        HashMap map = new HashMap<>();
        map.put("m", "onReceiveUniResp");
        map.put("p1", result);
        CloudMPayHolder.get().client.sendMessage(new JSONObject(map));
    }
}
