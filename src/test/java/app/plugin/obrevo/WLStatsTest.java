/*
 * Checks two paths the game plug-in drives during a session. Stats samples sent through game.stats
 * reach observers of the runtime's RTC reporter one by one, and the server receives them as one
 * JSON array of 60 entries. Upload work arrives as local broadcasts, which the session turns into
 * WorkManager entries under the given tag and later cancels by that tag. Under Robolectric the
 * queued worker never runs, so the test builds it from the stored input and calls doWork itself.
 */
package app.plugin.obrevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import com.eldanex.bridge.entity.BridgeConstants;
import com.eldanex.gamesdk.worker.impl.CommonWorker;

import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.gaming.netstats.StatsReporter;

/**
 * The game host's stats: shown in the quality views and uploaded to the report host in
 * batches of 60 with the SDK's versions; a plug-in's upload work: queued under its tag, cancelled by it.
 */
public class WLStatsTest extends WLSessionTestBase {
    @Test
    public void statsAreShownAndUploadedInBatchesOfSixty() throws Exception {
        startSession();
        // shown always holds the latest overlay the reporter published, and samples counts how
        // many arrived.
        AtomicReference<StatsReporter.OverlayView> shown = new AtomicReference<>();
        AtomicInteger samples = new AtomicInteger();
        screen.runtime.getRtcReporter().addObserver(stats -> {
            shown.set(stats);
            samples.incrementAndGet();
        });

        String sample = "{\"netWorkDelayUDP\":45,\"fps\":58,\"packetLossRate\":2.34,\"serverFps\":60,\"bitrate\":4000000}";
        // Each sample is awaited before the next is sent, so all 60 are seen one by one. The loop
        // index is copied to sent because the lambda needs an effectively final value.
        for (int i = 1; i <= 60; i++) {
            game.stats(sample);
            int sent = i;
            waitFor(() -> samples.get() == sent);
        }
        // Only batches whose text contains wl- are taken, leaving aside any other batches the
        // server got.
        waitFor(() -> !server.state().statsBatches.stream().filter(b -> b.contains("wl-")).findAny().isEmpty());
        String batch = server.state().statsBatches.stream().filter(b -> b.contains("wl-")).findFirst().get();
        // The 60 samples arrive as one array of 60 entries, and the first entry's latency is the
        // 45 from netWorkDelayUDP.
        assertEquals(60, JsonParser.parseString(batch).getAsJsonArray().size());
        assertEquals(45, JsonParser.parseString(batch).getAsJsonArray().get(0).getAsJsonObject().get("latency").getAsInt());
        // The SDK's versions, as the installed plug-in reports them.
        assertEquals("wl_wl_V20231127_3.30.8-xc-0-1.0.0", JsonParser.parseString(batch).getAsJsonArray().get(0).getAsJsonObject().get("rtc_session").getAsString());

        TextView delay = new TextView(home);
        TextView loss = new TextView(home);
        TextView fps = new TextView(home);
        shown.get().updateQualityViews(delay, loss, null, fps, null);
        // From the sample, a delay of 45 is shown in ms, and a packetLossRate of 2.34 is shown
        // with one decimal as 2.3%.
        assertEquals("延时:45ms", delay.getText().toString());
        assertEquals("丢包:2.3%", loss.getText().toString());
        // The frame rate shown is the local fps of 58, not the serverFps of 60.
        assertEquals("本地帧率58", fps.getText().toString());
    }

    @Test
    public void aPlugInsUploadWorkIsQueuedUnderItsTagPostedByItsWorkerAndCancelledByTheTag() throws Exception {
        startSession();
        Intent work = new Intent(BridgeConstants.WLWorkReceiver.ACTION)
                .putExtra(BridgeConstants.WLWorkReceiver.TYPE, BridgeConstants.WLWorkReceiver.TYPE_COMMON_WORKER)
                .putExtra(BridgeConstants.WLWorkReceiver.REPORT_URL, server.baseUrl() + "/report")
                .putExtra(BridgeConstants.WLWorkReceiver.REPORT_SIGN_PARAM, "game=" + game.getPluginName())
                .putExtra(BridgeConstants.WLWorkReceiver.REPORT_MESSAGE, "[{\"event\":\"plugin_loaded\"}]")
                .putExtra(BridgeConstants.WLWorkReceiver.WORKER_TAG, "plugin_report");
        // Without a sign it is dropped.
        Intent unsigned = new Intent(work);
        // The copy keeps every extra except the sign parameter.
        unsigned.removeExtra(BridgeConstants.WLWorkReceiver.REPORT_SIGN_PARAM);
        // The unsigned intent is sent first, so finding a single queued entry afterwards shows
        // that it was dropped and not queued.
        LocalBroadcastManager.getInstance(home).sendBroadcast(unsigned);
        LocalBroadcastManager.getInstance(home).sendBroadcast(work);

        WorkManager queue = WorkManager.getInstance(home);
        waitFor(() -> queued(queue).size() == 1);
        WorkInfo upload = queued(queue).get(0);
        assertEquals(WorkInfo.State.ENQUEUED, upload.getState());
        // Besides its tag, the entry is tagged with the CommonWorker class name.
        assertTrue(upload.getTags().contains(CommonWorker.class.getName()));
        // Under Robolectric WorkManager's constraint trackers never see a network, so the work stays
        // queued; its worker is made here from the queued input, as WorkManager makes it, and run.
        WorkManagerImpl impl = WorkManagerImpl.getInstance(home);
        // doWork runs on a separate thread while the test blocks on get(), and its Result comes
        // back to the test.
        ListenableWorker.Result result = Executors.newSingleThreadExecutor().submit(() -> {
            // The input is read from the stored work spec, so the worker sees exactly the data
            // that was queued.
            Data input = impl.getWorkDatabase().workSpecDao().getWorkSpec(upload.getId().toString()).input;
            return ((Worker) impl.getConfiguration().getWorkerFactory().createWorkerWithDefaultFallback(home,
                    CommonWorker.class.getName(), new WorkerParameters(upload.getId(), input, upload.getTags(),
                            new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, impl.getWorkTaskExecutor(),
                            impl.getConfiguration().getWorkerFactory(), null, null))).doWork();
        }).get();
        assertEquals(ListenableWorker.Result.success(), result);
        // A successful run posts REPORT_MESSAGE unchanged to the report host.
        assertTrue(server.state().statsBatches.contains("[{\"event\":\"plugin_loaded\"}]"));

        // The cancel broadcast names the same plugin_report tag as the queued work.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent(BridgeConstants.WLWorkReceiver.ACTION)
                .putExtra(BridgeConstants.WLWorkReceiver.TYPE, BridgeConstants.WLWorkReceiver.TYPE_CANCEL_WORKER)
                .putExtra(BridgeConstants.WLWorkReceiver.WORKER_TAG, "plugin_report"));
        waitFor(() -> queued(queue).get(0).getState() == WorkInfo.State.CANCELLED);
    }

    /**
     * Lists the work under the plugin_report tag, blocking on the future. Any failure is rethrown
     * as an AssertionError, so the test fails with its cause.
     */
    private static List<WorkInfo> queued(WorkManager queue) {
        try {
            return queue.getWorkInfosByTag("plugin_report").get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
