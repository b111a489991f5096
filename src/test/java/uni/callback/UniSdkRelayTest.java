/*
 * Checks the relay between a cloud game and the platform SDK under Robolectric, against a local
 * StandInServer that the app is pointed at. Before each test, a bridge is fetched for the official
 * business type and shown over a fresh activity. Each message it sends back whose "m" is
 * "onReceiveUniResp" has its "p1" parsed and appended to toGame. The ask helper sends a request,
 * then uses waitFor to poll the main looper until a new reply arrives. Other tests drive
 * UniManager callbacks directly and check saved preferences and SDK properties.
 */
package uni.callback;

import static com.netease.android.cloudgame.mini.MiniLauncherTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.netease.android.cloudgame.plugin.export.interfaces.BizType;
import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.plugin.ServiceLocator;
import app.plugin.account.AccountPref;
import standin.StandInServer;
import ui.contract.ActionCallback;
import ui.contract.DialogController;
import ui.contract.GlobalState;
import ui.contract.PlatformContract;

/**
 * The cloud game's SDK requests relayed to the platform SDK and its replies sent back,
 * the SDK callbacks, the cloud-client events, the saved SDK uid and the SDK start.
 */
@RunWith(RobolectricTestRunner.class)
public class UniSdkRelayTest {
    private StandInServer server;
    private DialogController bridge;
    /**
     * Replies in arrival order; callers read the entry at the list size they noted before sending,
     * so older replies never answer a newer request.
     */
    private final List<JSONObject> toGame = new ArrayList<>();

    @Before
    public void start() {
        // Started on port 0 and pointed at before the bridge is fetched and shown.
        server = StandInServer.start(0).pointAppHere();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        bridge = ServiceLocator.get(PlatformContract.class).getBizHandler(BizType.OFFICIAL);
        bridge.show(game, new ActionCallback() {
            @Override
            public void onMessage(String str) {
                // A malformed message or a missing p1 throws an AssertionError rather than being
                // dropped, and messages with any other "m" are ignored; p1 holds JSON as a string,
                // hence the second parse.
                try {
                    JSONObject msg = new JSONObject(str);
                    if ("onReceiveUniResp".equals(msg.optString("m"))) {
                        toGame.add(new JSONObject(msg.getString("p1")));
                    }
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void onResult(boolean success, Runnable next) {
                // The continuation runs whether or not success is set, so the bridge's flow always
                // goes on.
                next.run();
            }
        });
    }

    @After
    public void stop() throws InterruptedException {
        // settle runs on both sides of dismiss, and the server is stopped last, after the pending
        // work has been given its turn.
        settle();
        bridge.dismiss();
        settle();
        server.stop();
    }

    /** Sends an SDK request from the cloud game and returns the reply's result, once it came. */
    private JSONObject ask(String request) throws Exception {
        // With 2 replies already in the list, index is 2 and the wait lasts until a third arrives,
        // which is returned.
        int index = toGame.size();
        // The request goes in as {"m":"sendUniReq","p1":request}, serialised to a string.
        bridge.reportError(new JSONObject().put("m", "sendUniReq").put("p1", request).toString());
        waitFor(() -> toGame.size() > index);
        return toGame.get(index);
    }

    /**
     * Reply fields such as result and props hold JSON encoded as a string, so they are parsed
     * again.
     */
    private static JSONObject part(JSONObject reply, String key) throws Exception {
        return new JSONObject(reply.getString(key));
    }

    @Test
    public void theCloudGamesLoginIsDoneByThePlatformSdkAndItsSessionGoesBack() throws Exception {
        JSONObject reply = ask("{\"methodId\":\"cloudLogin\"}");

        assertEquals("cloudLogin", reply.getString("methodId"));
        JSONObject result = part(reply, "result");
        // Code "0" is success, and UIN and SESSION must equal the SDK's props at the time of the
        // check.
        assertEquals("0", result.getString("code"));
        assertEquals(SdkMgr.getInst().getPropStr("UIN"), result.getString("UIN"));
        assertEquals(SdkMgr.getInst().getPropStr("SESSION"), result.getString("SESSION"));
        assertEquals("ad", result.getString("PLATFORM"));
    }

    @Test
    public void initCarriesTheClientsPropsAndAPayIsAnsweredUnpaid() throws Exception {
        // props is a JSON string inside the request; the reply keeps APPID and adds the two flags
        // checked below.
        JSONObject init = ask("{\"methodId\":\"cloudInit\",\"props\":\"{\\\"APPID\\\":\\\"g1\\\"}\"}");
        JSONObject props = part(init, "props");
        assertEquals("g1", props.getString("APPID"));
        assertEquals("1", props.getString("CLOUD_GAME_IS_NCGGAME"));
        assertEquals("0", props.getString("FEATURE_CHANNEL_SELF_IMPLEMENTED_AAS"));

        // The index "7" is echoed back with orderStatus "3", and a request without params still
        // gets "3".
        JSONObject pay = part(ask("{\"methodId\":\"cloudPayByIndex\",\"params\":\"{\\\"index\\\":\\\"7\\\"}\"}"), "result");
        assertEquals("7", pay.getString("index"));
        assertEquals("3", pay.getString("orderStatus"));
        assertEquals("3", part(ask("{\"methodId\":\"cloudPayByIndex\"}"), "result").getString("orderStatus"));
    }

    @Test
    public void aCompactViewRequestWithoutIsReadIsAnsweredWithAnError() throws Exception {
        // params is present but has no isRead, so the reply carries code "-1".
        JSONObject reply = ask("{\"methodId\":\"cloudShowCompactView\",\"params\":\"{}\"}");
        assertEquals("cloudShowCompactView", reply.getString("methodId"));
        assertEquals("-1", part(reply, "result").getString("code"));
    }

    @Test
    public void theUploadedSdkUidIsSavedForTheUserAndRestoredWhenTheSdkLacksIt() throws Exception {
        // u7 is logged in when the uid is uploaded, so cg_uni_user_info pairs CG_UID "u7" with
        // USERINFO_UID "uni-9".
        AccountPref.getInstance().saveLogin("u7", "t7", "");
        UniManager.INSTANCE.dispatchReceive("{\"methodId\":\"cloudUpLoadUserInfo\",\"params\":\"{\\\"USERINFO_UID\\\":\\\"uni-9\\\"}\"}");
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("cg_uni_user_info", Context.MODE_PRIVATE);
        assertEquals("u7", saved.getString("CG_UID", null));
        assertEquals("uni-9", saved.getString("USERINFO_UID", null));

        SdkMgr.getInst().setPropStr("USERINFO_UID", null);
        // Three levels of JSON-in-a-string: params holds jsonStr, which holds
        // {"methodId":"getNearby"}.
        String nearby = "{\"methodId\":\"cloudCommonExtendFunc\",\"params\":\"{\\\"jsonStr\\\":\\\"{\\\\\\\"methodId\\\\\\\":\\\\\\\"getNearby\\\\\\\"}\\\"}\"}";
        // A different user, u8, is logged in, so the uid saved for u7 is not put back into the
        // cleared prop.
        AccountPref.getInstance().saveLogin("u8", "t8", "");
        UniManager.INSTANCE.dispatchReceive(nearby);
        assertNull(SdkMgr.getInst().getPropStr("USERINFO_UID"));

        // Back as u7, the same call finds the prop empty and restores "uni-9" from the saved
        // entry.
        AccountPref.getInstance().saveLogin("u7", "t7", "");
        UniManager.INSTANCE.dispatchReceive(nearby);
        assertEquals("uni-9", SdkMgr.getInst().getPropStr("USERINFO_UID"));
    }

    @Test
    public void theAppStartInitsTheSdkForALocalLoginAndItsInitFiresThePendingDismiss() {
        // Props set at app start, before any test code runs.
        assertEquals("0", SdkMgr.getInst().getPropStr("CLOUD_GAME"));
        assertEquals("1", SdkMgr.getInst().getPropStr("checkRealname"));
        assertTrue(ServiceLocator.get(PlatformContract.class).isLoginSupported());

        AtomicReference<Boolean> dismissed = new AtomicReference<>(false);
        GlobalState.dismissCallback = () -> dismissed.set(true);
        // finishInit(1) leaves the callback alone; finishInit(2) runs it and clears the field, so
        // it fires once.
        UniManager.uniCallback.finishInit(1);
        assertFalse(dismissed.get());
        UniManager.uniCallback.finishInit(2);
        assertTrue(dismissed.get());
        assertNull(GlobalState.dismissCallback);
    }

    @Test
    public void leavingTheSdkWithoutRealNameLogsInAgainForItsStatusAndTheTicketIsKept() throws Exception {
        AccountPref prefs = AccountPref.getInstance();
        // The SDK is logged in first, and the server's realNameStatus decides the status that the
        // repeated login reads.
        SdkMgr.getInst().ntLogin();
        server.state().realNameStatus = 1;
        UniManager.uniCallback.onExtendFuncCall("{\"methodId\":\"callbackLeaveSdk\"}");
        // The flag is written after an asynchronous round trip, so the wait is on its presence;
        // status 1 gives false.
        waitFor(() -> prefs.prefs.contains("HAS_REAL_NAME"));
        assertFalse(prefs.prefs.getBoolean("HAS_REAL_NAME", true));

        server.state().realNameStatus = 2;
        UniManager.uniCallback.onExtendFuncCall("{\"methodId\":\"callbackLeaveSdk\"}");
        // The default false makes this wait succeed only once status 2 has written true.
        waitFor(() -> prefs.prefs.getBoolean("HAS_REAL_NAME", false));

        // The ticket in the result is saved as mpay_ticket in cg_mini_local.
        UniManager.uniCallback.onExtendFuncCall("{\"methodId\":\"getUserTicket\",\"result\":\"tk\"}");
        assertEquals("tk", RuntimeEnvironment.getApplication().getSharedPreferences("cg_mini_local", 0).getString("mpay_ticket", null));
    }

    @Test
    public void aFailedSdkLoginIsSentBackWithItsCodeAndTellsTheDelegate() throws Exception {
        AtomicReference<Boolean> failed = new AtomicReference<>(false);
        UniManager.uniCallback.setUniDelegate(new UniDelegate() {
            @Override
            public void onLoginFailed() {
                failed.set(true);
            }

            @Override
            public void onLoginSucceeded(int i) {
            }
        });
        int index = toGame.size();
        // A non-zero code goes back to the game unchanged, without a UIN, and onLoginFailed is
        // called.
        UniManager.uniCallback.loginDone(5);
        waitFor(() -> toGame.size() > index);

        JSONObject result = part(toGame.get(index), "result");
        assertEquals("5", result.getString("code"));
        assertFalse(result.has("UIN"));
        assertTrue(failed.get());
    }

    /** Replies come on OkHttp's thread and are handed to the main looper: run both until done. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds with a 10 ms sleep each, about 5 s plus idle time; the looper is idled
        // before each check so posted replies are delivered first.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
