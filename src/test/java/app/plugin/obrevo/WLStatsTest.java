package app.plugin.obrevo;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.gaming.netstats.StatsReporter;

/** The game host's stats (G-8): shown in the quality views and uploaded to the report host in batches of 60. */
public class WLStatsTest extends WLSessionTestBase {
    @Test
    public void statsAreShownAndUploadedInBatchesOfSixty() throws Exception {
        startSession();
        AtomicReference<StatsReporter.OverlayView> shown = new AtomicReference<>();
        AtomicInteger samples = new AtomicInteger();
        screen.runtime.getRtcReporter().addObserver(stats -> {
            shown.set(stats);
            samples.incrementAndGet();
        });

        String sample = "{\"netWorkDelayUDP\":45,\"fps\":58,\"packetLossRate\":2.34,\"serverFps\":60,\"bitrate\":4000000}";
        for (int i = 1; i <= 60; i++) {
            game.stats(sample);
            int sent = i;
            waitFor(() -> samples.get() == sent);
        }
        waitFor(() -> !server.state().statsBatches.stream().filter(b -> b.contains("wl-")).findAny().isEmpty());
        String batch = server.state().statsBatches.stream().filter(b -> b.contains("wl-")).findFirst().get();
        assertEquals(60, JsonParser.parseString(batch).getAsJsonArray().size());
        assertEquals(45, JsonParser.parseString(batch).getAsJsonArray().get(0).getAsJsonObject().get("latency").getAsInt());

        TextView delay = new TextView(home);
        TextView loss = new TextView(home);
        TextView fps = new TextView(home);
        shown.get().updateQualityViews(delay, loss, null, fps, null);
        assertEquals("延时:45ms", delay.getText().toString());
        assertEquals("丢包:2.3%", loss.getText().toString());
        assertEquals("本地帧率58", fps.getText().toString());
    }
}
