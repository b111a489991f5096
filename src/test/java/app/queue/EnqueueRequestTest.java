/*
 * Builds queue socket requests and parses their toString output as JSON to check the op, a
 * non-empty id, the data fields and which extras appear. The region and queueInfo decide the
 * extras: "ali-hz" without queue info carries dpi and no queue_p_index, while "tx-sh" with
 * queueIndex 2 carries queue_p_index 2 and no dpi.
 */
package app.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.lib.core.common.plugin.api.model.QueueParams;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Queue socket requests: {id, op, data} with the game, codecs and extras. */
@RunWith(RobolectricTestRunner.class)
public class EnqueueRequestTest {

    @Test
    public void enqueueCarriesGameRegionCodecsAndSize() throws Exception {
        JSONObject sent = new JSONObject(new EnqueueRequest("g1", "ali-hz", "h264,hevc", 1280, 720).toString());

        assertEquals("enqueue", sent.getString("op"));
        assertFalse(sent.getString("id").isEmpty());
        JSONObject data = sent.getJSONObject("data");
        assertEquals("g1", data.getString("game_code"));
        // The comma-separated "h264,hevc" becomes a two-item codecs array, in the same order.
        assertEquals(2, data.getJSONArray("codecs").length());
        assertEquals("hevc", data.getJSONArray("codecs").getString(1));
        assertEquals(720, data.getInt("height"));
        JSONObject extra = data.getJSONObject("extra");
        assertTrue(extra.has("dpi"));
        assertFalse(extra.has("queue_p_index"));
    }

    @Test
    public void queueIndexAndScreenDetailsDependOnRegionAndQueueInfo() throws Exception {
        EnqueueRequest request = new EnqueueRequest("g1", "tx-sh", "h264", 1280, 720);
        // Setting queueInfo after construction still affects the extras, since they are read when
        // toString runs.
        request.queueInfo = new QueueParams();
        request.queueInfo.queueIndex = 2;

        JSONObject extra = new JSONObject(request.toString()).getJSONObject("data").getJSONObject("extra");

        assertEquals(2, extra.getInt("queue_p_index"));
        assertFalse(extra.has("dpi"));
    }

    @Test
    public void eachRequestGetsItsOwnId() {
        // Two requests built one after the other must not share an id.
        assertFalse(new DequeueRequest().id.equals(new DequeueRequest().id));
    }
}
