/*
 * Connects the platform's official business dialog to the game. On construction it fetches the
 * OFFICIAL handler through ServiceLocator and shows it on the given activity. Each text the dialog
 * emits is wrapped in a JSON object with ncg_type -1 and its Base64 form under data, then sent to
 * the game as UTF-8 bytes. onResult either runs the given action directly or hands it to the
 * runtime's releaseAndRun.
 */
package obrevo.capture;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.android.cloudgame.plugin.export.interfaces.BizType;
import com.netease.android.cloudgame.plugin.obrevo.WLRuntime;
import com.eldanex.gamesdk.WLCGConfig;

import app.log.NcgLog;
import app.log.Logger;
import app.plugin.ServiceLocator;
import ui.contract.ActionCallback;
import ui.contract.DialogController;
import ui.contract.PlatformContract;

import kotlin.text.Charsets;

import org.json.JSONObject;

public final class MessageBridge {

    public final WLRuntime runtime;
    public final DialogController messageApi;

    public MessageBridge(Activity activity, WLRuntime wlRuntime) {
        this.runtime = wlRuntime;
        messageApi = ServiceLocator.get(PlatformContract.class).getBizHandler(BizType.OFFICIAL);
        messageApi.show(activity, new ActionCallback() {

            @Override
            public void onMessage(String str) {
                // message stays null if building the JSON throws, and in that case nothing is sent
                // to the game.
                String message = null;
                Logger.info("ObreVo", "sendDataToRemote -1 " + str);
                // Wraps the message as JSON with Base64-encoded data and sends it to the game
                try {
                    JSONObject object = new JSONObject();
                    object.put("ncg_type", -1);
                    // A null or empty text gives a JSON object with only ncg_type and no data key.
                    // For the text "hi", data is "aGk=" and the sent message is
                    // {"ncg_type":-1,"data":"aGk="}.
                    if (!TextUtils.isEmpty(str)) {
                        if (TextUtils.isEmpty(str)) {
                            str = "";
                        } else {
                            try {
                                // NO_WRAP keeps the Base64 output on a single line. If encoding
                                // throws, the raw text is stored under data instead.
                                str = new String(Base64.encode(str.getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8");
                            } catch (Exception e) {
                                NcgLog.log("Encrypt", e);
                            }
                        }
                        object.put("data", str);
                    }
                    message = object.toString();
                } catch (Exception e) {
                    NcgLog.log("NCGMessageApi", e);
                }
                if (message != null) {
                    byte[] bytes = message.getBytes(Charsets.UTF_8);
                    WLCGConfig.sendDataToGame(bytes, bytes.length);
                }
            }

            @Override
            public void onResult(boolean z, Runnable runnable) {
                // When z is true, the runnable goes through runtime.releaseAndRun. Otherwise it
                // runs at once on the calling thread.
                if (z) {
                    runtime.releaseAndRun(runnable);
                } else {
                    runnable.run();
                }
            }
        });
    }


}
