package app.callback.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.netease.android.cloudgame.gaming.GamePayActivity;
import com.netease.haima.core.HaiMaEncrypt;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import ui.contract.ActionCallback;

/** Job I-6: the business message relay, messages keyed by ncg_type with encoded payloads. */
@RunWith(RobolectricTestRunner.class)
public class BusinessRelayTest {
    private StandInServer server;
    private final List<JSONObject> toGame = new ArrayList<>();
    private final PriviLinHandleBusiness relay = new PriviLinHandleBusiness();
    private Activity game;

    @Before
    public void show() {
        server = StandInServer.start(0).pointAppHere();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        relay.show(game, new ActionCallback() {
            @Override
            public void onMessage(String str) {
                try {
                    toGame.add(new JSONObject(str));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void onResult(boolean success, Runnable next) {
                next.run();
            }
        });
    }

    @After
    public void stop() {
        relay.dismiss();
        server.stop();
    }

    /** Sends a message from the game and returns the reply's decoded data. */
    private JSONObject ask(int type, String mid, String data) throws Exception {
        int before = toGame.size();
        relay.reportError(new JSONObject().put("ncg_type", type).put("ncg_mid", mid)
                .put("data", HaiMaEncrypt.encode(data)).toString());
        for (int i = 0; i < 500 && toGame.size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        JSONObject reply = toGame.get(before);
        assertEquals(type, reply.getInt("ncg_type"));
        assertEquals(mid, reply.getString("reply_mid"));
        return new JSONObject(HaiMaEncrypt.decode(reply.getString("data")));
    }

    @Test
    public void walletPayAnswersLeftByUserAndShareAnswersItsResult() throws Exception {
        JSONObject pay = new JSONObject(ask(2, "m1", "{\"m\":\"payAli\",\"order\":\"o=1\"}").getString("text"));
        assertEquals(12, pay.getInt("code"));
        assertEquals("6001", new JSONObject(pay.getString("data")).getString("resultStatus"));

        JSONObject share = ask(1, "m2", "{\"type\":\"WXSession\"}");
        assertEquals(-2, share.getInt("code"));
    }

    @Test
    public void h5PayAnswersDoneWhenThePayPageCloses() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(game.getPackageManager()).installPackage(wechat);
        relay.reportError(new JSONObject().put("ncg_type", 2).put("ncg_mid", "m1")
                .put("data", HaiMaEncrypt.encode("{\"m\":\"payH5\",\"url\":\"http://pay/h5\"}")).toString());
        Intent page = shadowOf(game).getNextStartedActivity();
        ActivityController<GamePayActivity> pay = Robolectric.buildActivity(GamePayActivity.class, page).setup();
        pay.get().finish();
        pay.pause().stop().destroy();
        JSONObject done = new JSONObject(HaiMaEncrypt.decode(toGame.get(0).getString("data")));
        assertEquals(10, new JSONObject(done.getString("text")).getInt("code"));
    }

    @Test
    public void badPayRequestsMissingWechatAndNoUserGetErrorAnswers() throws Exception {
        assertEquals(-1, new JSONObject(ask(2, "m1", "not json").getString("text")).getInt("code"));
        assertEquals(11, new JSONObject(ask(2, "m2", "{\"m\":\"payH5\",\"url\":\"http://x/pay\"}").getString("text")).getInt("code"));
        assertEquals("", ask(3, "m3", "token").getString("text"));
    }
}
