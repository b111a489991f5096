/*
 * Robolectric tests of the OFFICIAL business bridge handed out by PlatformContract and of the
 * PriviLinHandleBusiness relay. Both take JSON through reportError and send their answers through
 * toGameCallback into toGame. The bridge uses plain JSON keyed by m. The relay wraps its payload
 * with HaiMaEncrypt, takes requests tagged with ncg_type and ncg_mid, and answers with reply_mid.
 * awaitMessage drains the main looper until the wanted reply arrives, and each test has its own
 * StandInServer.
 */
package app.callback.login;

import static com.netease.android.cloudgame.mini.MiniLauncherTest.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.netease.android.cloudgame.gaming.GamePayActivity;
import com.netease.android.cloudgame.plugin.export.interfaces.BizType;
import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey;
import com.netease.haima.core.HaiMaEncrypt;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import app.plugin.ServiceLocator;
import standin.StandInServer;
import ui.contract.ActionCallback;
import ui.contract.DialogController;
import ui.contract.PlatformContract;
import uni.callback.UniManager;

/** The business bridge the platform contract hands out, and the message relay. */
@RunWith(RobolectricTestRunner.class)
public class GameBridgesTest {
    private StandInServer server;
    private Activity game;
    private final List<JSONObject> toGame = new ArrayList<>();
    /**
     * Records each message sent to the game as JSON and fails the test on any that does not parse;
     * onResult runs the continuation at once so no flow waits on it.
     */
    private final ActionCallback toGameCallback = new ActionCallback() {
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
    };

    @Before
    public void start() {
        server = StandInServer.start(0).pointAppHere();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() throws InterruptedException {
        settle();
        server.stop();
    }

    private JSONObject awaitMessage(int index) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps; on timeout, toGame.get throws and the test
        // fails.
        for (int i = 0; i < 500 && toGame.size() <= index; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return toGame.get(index);
    }

    private DialogController bridge() {
        // show binds the bridge to the test activity and toGameCallback before any message is sent
        // to it.
        DialogController bridge = ServiceLocator.get(PlatformContract.class).getBizHandler(BizType.OFFICIAL);
        bridge.show(game, toGameCallback);
        return bridge;
    }

    private PriviLinHandleBusiness relay() {
        PriviLinHandleBusiness relay = new PriviLinHandleBusiness();
        relay.show(game, toGameCallback);
        return relay;
    }

    /** Sends a relay message; returns the reply's decoded "text", which the pay replies hold as JSON. */
    private String ask(PriviLinHandleBusiness relay, int type, String data) throws Exception {
        // The reply is expected at the current list size, and the mid is built from that index:
        // the first ask sends m0 and waits for toGame[0] with reply_mid m0.
        int index = toGame.size();
        relay.reportError(new JSONObject().put("ncg_type", type).put("ncg_mid", "m" + index)
                .put("data", HaiMaEncrypt.encode(data)).toString());
        JSONObject reply = awaitMessage(index);
        assertEquals("m" + index, reply.getString("reply_mid"));
        return new JSONObject(HaiMaEncrypt.decode(reply.getString("data"))).optString("text");
    }

    private static int code(String json) throws Exception {
        return new JSONObject(json).getInt("code");
    }

    @Test
    public void bridgeAnswersConnectAbilityShareAndSdkRepliesThroughThePayClient() throws Exception {
        DialogController bridge = bridge();
        // Two dataChannelReady calls give two messages: first the client-connected notice, then
        // one whose p1 is FileToken.
        bridge.reportError("{\"m\":\"dataChannelReady\"}");
        bridge.reportError("{\"m\":\"dataChannelReady\"}");
        // The third message carries result -2 and the fourth is the SDK message forwarded as p1,
        // so these five inputs produce exactly four messages.
        bridge.reportError("{\"m\":\"getAbility\",\"p1\":\"ABILITY_SHARE\"}");
        bridge.reportError("{\"m\":\"share\",\"p1\":\"{}\"}");
        UniManager.uniReceiver.sendMessage("{\"methodId\":\"x\"}");

        assertEquals(4, toGame.size());
        assertEquals("onNewClientConnected", toGame.get(0).getString("m"));
        assertEquals("FileToken", toGame.get(1).getString("p1"));
        assertEquals(-2, toGame.get(2).getInt("result"));
        assertEquals("{\"methodId\":\"x\"}", toGame.get(3).getString("p1"));
    }

    @Test
    public void bridgeFileTokenWithoutAUserIsEmptyAndNothingPassesAfterDismiss() throws Exception {
        DialogController bridge = bridge();
        // With no signed-in user, the file-token answer echoes the key k1 and carries an empty p2.
        bridge.reportError("{\"m\":\"sendGeneralMessage\",\"p1\":\"k1\",\"p2\":\"_share_getFileToken\"}");
        assertEquals("k1", awaitMessage(0).getString("p1"));
        assertEquals("", toGame.get(0).getString("p2"));

        // After dismiss, neither SDK messages nor bridge requests reach the game, so the count
        // stays at one.
        bridge.dismiss();
        UniManager.uniReceiver.sendMessage("{}");
        bridge.reportError("{\"m\":\"getAbility\",\"p1\":\"ABILITY_GENERAL_MESSAGE\"}");
        assertEquals(1, toGame.size());
    }

    @Test
    public void theSdksCloudInitMessageIsKeptForThePlatformConfig() {
        PlatformContract platform = ServiceLocator.get(PlatformContract.class);
        // Once the SDK is preloaded, a cloudInit message is kept and returned, Base64-encoded with
        // NO_WRAP, as the CLOUD_INIT config value.
        platform.preloadSdk(game);
        String init = "{\"methodId\":\"cloudInit\",\"a\":1}";
        UniManager.uniReceiver.sendMessage(init);
        assertEquals(Base64.encodeToString(init.getBytes(), Base64.NO_WRAP), platform.getConfigValue(ConfigKey.CLOUD_INIT));
    }

    @Test
    public void relayPaysAndSharesByTypeAndAnswersDoneWhenThePayPageCloses() throws Exception {
        PriviLinHandleBusiness relay = relay();
        // payAli answers code 12 inside text. The ncg_type 1 message, sent without a mid, gets -2
        // directly in the decoded data, hence the direct decode.
        assertEquals(12, code(ask(relay, 2, "{\"m\":\"payAli\",\"order\":\"o=1\"}")));
        relay.reportError(new JSONObject().put("ncg_type", 1).put("data", HaiMaEncrypt.encode("{}")).toString());
        assertEquals(-2, code(HaiMaEncrypt.decode(toGame.get(1).getString("data"))));

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installing this package lets payH5 start GamePayActivity; without it the relay answers
        // 11, as the last test shows.
        shadowOf(game.getPackageManager()).installPackage(wechat);
        relay.reportError(new JSONObject().put("ncg_type", 2)
                .put("data", HaiMaEncrypt.encode("{\"m\":\"payH5\",\"url\":\"http://pay/h5\"}")).toString());
        ActivityController<GamePayActivity> pay =
                Robolectric.buildActivity(GamePayActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        pay.get().finish();
        // Closing the pay page is what produces the third message, whose text holds code 10.
        pay.pause().stop().destroy();
        JSONObject done = new JSONObject(HaiMaEncrypt.decode(awaitMessage(2).getString("data")));
        assertEquals(10, code(done.getString("text")));
    }

    @Test
    public void relayOpensTheH5PayUrlWithTheReferrerAsReferer() throws Exception {
        PriviLinHandleBusiness relay = relay();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(game.getPackageManager()).installPackage(wechat);
        relay.reportError(new JSONObject().put("ncg_type", 2).put("data", HaiMaEncrypt.encode(
                "{\"m\":\"payH5\",\"url\":\"http://pay/h5\",\"referrer\":\"http://shop/\"}")).toString());
        GamePayActivity pay =
                Robolectric.buildActivity(GamePayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // The pay page's WebView is the first child of the content view; it loads the url and
        // sends the referrer as the Referer header.
        ShadowWebView page = shadowOf((WebView) ((ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals("http://pay/h5", page.getLastLoadedUrl());
        assertEquals("http://shop/", page.getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void relayAnswersBadPayRequestsMissingWechatAndNoUserWithErrors() throws Exception {
        PriviLinHandleBusiness relay = relay();
        // Unparseable data answers -1, payH5 without the package answers 11, and with no user
        // signed in, ncg_type 3 gets an empty text.
        assertEquals(-1, code(ask(relay, 2, "not json")));
        assertEquals(11, code(ask(relay, 2, "{\"m\":\"payH5\",\"url\":\"http://x/pay\"}")));
        assertEquals("", ask(relay, 3, ""));
    }
}
