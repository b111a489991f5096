/*
 * Feeds JSON strings to Response.from and checks two things: the subclass that "op" selects, and
 * the fields mapped from "data". queue_status maps game_code, ranking and ranking_time, and leaves
 * pIndex at -1 when no index is sent. error carries errcode as code and errmsg as msg. A missing
 * op, text that is not JSON, or a queue_status without data each give null.
 */
package com.netease.android.cloud.push.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Push message decoder: the "op" picks the model, fields come from "data". */
@RunWith(RobolectricTestRunner.class)
public class ResponseTest {

    @Test
    public void queueStatusBecomesItsModel() {
        Response r = Response.from("{\"id\":\"1\",\"op\":\"queue_status\",\"data\":{\"game_code\":\"g1\","
                + "\"region\":\"r1\",\"ranking\":3,\"ranking_time\":40,\"vip_queue_len\":2}}");

        assertTrue(r instanceof ResponseQueueStatus);
        DataQueueStatus status = ((ResponseQueueStatus) r).dataQueueStatus;
        assertEquals("g1", status.gameCode);
        assertEquals(3, status.rankNumber);
        assertEquals(40, status.rankQueueTime);
        // No index is sent in data, so pIndex keeps -1.
        assertEquals(-1, status.pIndex);
    }

    @Test
    public void errorCarriesItsCodeAndMessage() {
        Response r = Response.from("{\"id\":\"7\",\"op\":\"error\",\"data\":{\"errcode\":1006,\"errmsg\":\"other device\"}}");

        assertTrue(r instanceof ResponseError);
        assertEquals(1006, ((ResponseError) r).code);
        assertEquals("other device", ((ResponseError) r).msg);
    }

    @Test
    public void messagesWithoutAnOpOrNotJsonGiveNothing() {
        assertNull(Response.from("{\"data\":{}}"));
        assertNull(Response.from("not json"));
        // A known op with no data object still gives null.
        assertNull(Response.from("{\"op\":\"queue_status\"}"));
    }
}
