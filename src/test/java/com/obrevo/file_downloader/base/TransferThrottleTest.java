/*
 * Checks that SimulatedSpeedLimitInterceptor, added to an OkHttp client, paces transfers to the
 * speed set on it. The local test server serves a 3000-byte file. It is fetched through a
 * TransferRequest subclass that builds a GET when it has no body and a POST otherwise. Each
 * transfer is timed on the uptime clock. Both limits start at zero, and the first fetch must
 * finish quickly before the setters raise them.
 */
package com.obrevo.file_downloader.base;

import static com.netease.android.cloudgame.mini.MiniLauncherTest.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.network.ApiPaths;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.StandInServer;

/** Throttled transfer, from its own entry: a request through the speed-limit interceptor goes at the set speed. */
@RunWith(RobolectricTestRunner.class)
public class TransferThrottleTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port. Fetching its file by the example host names
        // below shows that requests to them reach this server.
        server = StandInServer.start(0).pointAppHere();
    }

    @After
    public void stopServer() throws InterruptedException {
        settle();
        server.stop();
    }

    /** A request as the downloader builds them: a GET, or a POST of the given body. */
    static final class Get extends TransferRequest {
        /**
         * A null body makes the request a GET; any other body makes it a POST.
         */
        final RequestBody body;

        Get(String url, RequestBody body) {
            super(url);
            this.body = body;
        }

        @Override
        public RequestBody generateRequestBody() {
            return body;
        }

        @Override
        public Request generateRequest(RequestBody requestBody) {
            // OkHttp rejects a GET that carries a body and a POST without one, so the method
            // follows the body.
            return new Request.Builder().url(url).method(requestBody == null ? "GET" : "POST", requestBody).build();
        }
    }

    @Test
    public void downloadAndUploadGoAtTheSpeedSet() throws Exception {
        byte[] file = new byte[3000];
        // The bytes cycle through all 256 values, so a dropped or reordered chunk changes the
        // content that the assert compares.
        for (int i = 0; i < file.length; i++) {
            file[i] = (byte) i;
        }
        server.state().pluginFiles.put("big.bin", file);
        // Built with both limits at zero; the first fetch below shows that zero means no
        // throttling.
        SimulatedSpeedLimitInterceptor limit = new SimulatedSpeedLimitInterceptor(0, 0);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(limit).build();

        // Unlimited until a speed is set.
        Get get = new Get(ApiPaths.host("https://plugin-host.example/plugins/big.bin"), null);
        get.client = client;
        long start = SystemClock.uptimeMillis();
        try (Response response = get.execute()) {
            assertArrayEquals(file, response.body().bytes());
        }
        // The unthrottled fetch must finish in under 1 s. This gives the throttled bounds that
        // follow a clear contrast.
        assertTrue(SystemClock.uptimeMillis() - start < 1000);

        // With a down speed of 1000 set, the same 3000 bytes must now take at least 2 s. That is
        // twice the limit allowed for the unthrottled fetch.
        limit.setDownSpeed(1000);
        start = SystemClock.uptimeMillis();
        try (Response response = get.execute()) {
            assertArrayEquals(file, response.body().bytes());
        }
        assertTrue(SystemClock.uptimeMillis() - start >= 2000);

        // The up speed limits the request body, so the 3000-byte POST must also take at least 2 s.
        // The response is closed unread, so the time covers only the send.
        limit.setUpSpeed(1024);
        Get post = new Get(ApiPaths.host("https://report-host.example/collect"), RequestBody.create(file, MediaType.get("application/octet-stream")));
        post.client = client;
        start = SystemClock.uptimeMillis();
        post.execute().close();
        assertTrue(SystemClock.uptimeMillis() - start >= 2000);
    }
}
