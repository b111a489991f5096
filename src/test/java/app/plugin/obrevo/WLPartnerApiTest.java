/*
 * Calls WLCGConfig's partner REST methods against a StandInServer that the SDK's host URL points
 * at before each test, and records what each callback hears in an Answer. Answer implements both
 * listener interfaces, so one object fits every call. It turns a success into "ok:" plus the data
 * and a failure into "error:" plus the code and message, and await polls until one of them is set.
 * After each test, settle lets pending requests finish before the server stops.
 */
package app.plugin.obrevo;

import static com.netease.android.cloudgame.mini.MiniLauncherTest.settle;
import static com.netease.android.cloudgame.gaming.core.launcher.LaunchPiecesTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.eldanex.bridge.listener.OnLoadResultListener;
import com.eldanex.bridge.listener.ResutCallBackListener;
import com.eldanex.gamesdk.WLCGConfig;
import com.eldanex.http.HttpRequestFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import app.module.ErrorStateMarker;
import app.module.impl.ErrorTracker;
import app.module.ServiceRegistry;
import okhttp3.MediaType;
import standin.StandInServer;

/**
 * The SDK facade's partner REST calls through their own entry, as nothing in the app calls
 * them: the activation is refused, so the calls that need its token are too; slot dispatches
 * answer the game's start message; without a network the caller hears so at once.
 */
@RunWith(RobolectricTestRunner.class)
public class WLPartnerApiTest {
    private StandInServer server;
    /**
     * The facade is one shared instance, so the setHostUrl call in start applies to every call the
     * test makes.
     */
    private final WLCGConfig sdk = WLCGConfig.getInstance();

    @Before
    public void start() {
        server = StandInServer.start(0).pointAppHere();
        sdk.setHostUrl(RuntimeEnvironment.getApplication(), server.baseUrl());
    }

    @After
    public void stop() throws InterruptedException {
        settle();
        server.stop();
    }

    /** The answer a call gave: "ok:" with its data, or "error:" with its code and message. */
    private static final class Answer implements ResutCallBackListener, OnLoadResultListener {
        /**
         * Callbacks may arrive on another thread, so the answer is kept in an AtomicReference that
         * await polls.
         */
        final AtomicReference<String> got = new AtomicReference<>();

        @Override public void succes(String data) { got.set("ok:" + data); }
        @Override public void error(int code, String msg) { got.set("error:" + code + " " + msg); }
        @Override public <T> void onSuccess(String data, List<T> service) { got.set("ok:" + data); }
        @Override public void onFailure(int code, String msg) { got.set("error:" + code + " " + msg); }

        String await() throws InterruptedException {
            waitFor(() -> got.get() != null);
            return got.get();
        }
    }

    @Test
    public void activationIsRefusedAndTheCallsNeedingItsTokenWithIt() throws Exception {
        Answer activation = new Answer();
        sdk.activationForCode("code-1", "device-1", "phone", "pad", activation);
        assertEquals("error:403 activation refused", activation.await());
        // The refused activation is expected to leave ErrorTracker's message empty.
        assertEquals("", ((ErrorTracker) ServiceRegistry.get(ErrorStateMarker.class)).errorMessage);

        Answer config = new Answer();
        sdk.getDefaultConfig(config);
        // No activation token was obtained, so these calls are expected to fail with 401.
        assertEquals("error:401 getConfig error", config.await());
        Answer games = new Answer();
        sdk.getGameListForNodeId("node-1", "n", games);
        assertEquals("error:401 getGameList error", games.await());
    }

    @Test
    public void slotDispatchesAnswerTheStartMessageOfTheGameNamed() throws Exception {
        Answer byForm = new Answer();
        // The answer's data is JSON whose sdkMsg field is itself a JSON string, which is why it is
        // parsed twice below.
        sdk.startGameForParames(Map.of("gameId", "g-7"), byForm);
        String form = byForm.await();
        assertTrue(form, form.startsWith("ok:"));
        // substring(3) drops the "ok:" prefix.
        JSONObject msg = new JSONObject(new JSONObject(form.substring(3)).getString("sdkMsg"));
        assertEquals("g-7", msg.getString("game_id"));
        // node_id is expected to equal the mediaRegion held in the server's state.
        assertEquals(server.state().mediaRegion, msg.getString("node_id"));

        Answer byJson = new Answer();
        // This dispatch takes game_id rather than gameId, and the test only checks that the id
        // appears in the answer.
        sdk.startGameForPaasDemo(Map.of("game_id", "g-8"), byJson);
        assertTrue(byJson.await().contains("g-8"));
        Answer none = new Answer();
        sdk.startGameForParames(Map.of("other", "x"), none);
        assertEquals("error:400 接口请求失败", none.await());
    }

    /** An upload by PUT (nothing in the app makes one) tells its listener the bytes sent, then the total. */
    @Test
    public void anUploadTellsItsListenerTheBytesSentAndTheTotal() {
        List<long[]> reports = new CopyOnWriteArrayList<>();
        // 100,000 zero bytes are sent by PUT, and the listener gets (done, total) pairs. The first
        // report is expected below the total and the last to equal it.
        HttpRequestFactory.getInstance().getDefaultTimeoutHttpSyncRequest().uploadBytesByPut(server.baseUrl() + "/upload/wl/clip.bin",
                MediaType.parse("application/octet-stream"), null, new byte[100_000], (done, total) -> reports.add(new long[] {done, total}));
        assertTrue(reports.get(0)[0] < 100_000);
        assertEquals(100_000, reports.get(0)[1]);
        assertArrayEquals(new long[] {100_000, 100_000}, reports.get(reports.size() - 1));
    }

    @Test
    public void withoutANetworkTheCallerIsToldAtOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // With no active network, the SDK answers without making a request, so the answer is read
        // directly with no await.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Answer answer = new Answer();
        sdk.getLastVersion("pad", answer);
        assertEquals("error:-1000 网络异常，请检查网络", answer.got.get());
    }
}
