package com.netease.android.cloudgame.enhance.analysis;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import app.base.common.core.analytics.report.Reporter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's analytics reporter. Every event is written to the log as JSON
 * ({@code {"event":..,"level":..,"time":..,"params":{..}}}). While the reporter is started, events
 * are also queued on its own handler thread and handed in batches to the {@link #uploader}: a
 * batch goes out when an URGENT event arrives, when {@value #BATCH_SIZE} events are waiting, or
 * {@value #FLUSH_DELAY_MS} ms after the first waiting event. With no uploader set a batch is just
 * dropped. Others may post their own upload work on {@link #handler}.
 *
 * <p>start() is called at login; logout stops the reporter by setting {@link #stopped} and
 * clearing the public fields directly.
 */
public final class ReporterImpl implements Reporter {

    /** Receives queued events, on the reporter's handler thread. */
    public interface Uploader {
        void upload(List<JSONObject> events);
    }

    private static final int BATCH_SIZE = 20;
    private static final long FLUSH_DELAY_MS = 30_000L;

    public final String tag = "Reporter";
    public volatile boolean stopped;
    public HandlerThread handlerThread;
    public Handler handler;
    /** Events waiting for the next batch; touched only on the handler thread. */
    public List<JSONObject> eventQueue;
    public Uploader uploader;

    private boolean flushPending;
    private final Runnable flushTask = () -> {
        flushPending = false;
        flush();
    };

    /** Starts the handler thread and the queue. Does nothing while already started. */
    public synchronized void start() {
        if (handlerThread != null) {
            return;
        }
        HandlerThread thread = new HandlerThread("reporter");
        thread.start();
        flushPending = false;
        eventQueue = new ArrayList<>();
        handler = new Handler(thread.getLooper());
        handlerThread = thread;
        stopped = false;
    }

    @Override
    public void report(ReportLevel level, String event, Map<String, ?> params) {
        JSONObject json = new JSONObject();
        try {
            json.put("event", event);
            json.put("level", level.name());
            json.put("time", System.currentTimeMillis());
            if (params != null) {
                json.put("params", new JSONObject(params));
            }
        } catch (JSONException e) {
            Log.e(tag, "bad event " + event, e);
            return;
        }
        Log.i(tag, json.toString());
        Handler h = handler;
        if (stopped || h == null) {
            return;
        }
        h.post(() -> enqueue(json, level));
    }

    public void report(String event) {
        report(ReportLevel.NORMAL, event, null);
    }

    /** Reports an event whose parameters are given as key, value, key, value... */
    public void report(String event, String key, String value, String... moreKeysAndValues) {
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        putPairs(params, moreKeysAndValues);
        report(ReportLevel.NORMAL, event, params);
    }

    /** Reports an event identified by a numeric code. */
    public void report(int code, Map<String, ?> params) {
        report(ReportLevel.NORMAL, String.valueOf(code), params);
    }

    public void reportCode(int code, Map<String, ?> params) {
        report(code, params);
    }

    public void reportEvent(String event) {
        report(ReportLevel.NORMAL, event, null);
    }

    public void reportEvent(String event, Map<String, ?> params) {
        report(ReportLevel.NORMAL, event, params);
    }

    public void reportEvent(ReportLevel level, String event) {
        report(level, event, null);
    }

    public void reportEventParams(String event, Map<String, ?> params) {
        report(ReportLevel.NORMAL, event, params);
    }

    public void reportEventWithParams(String event, Map<String, ?> params) {
        report(ReportLevel.NORMAL, event, params);
    }

    /** Reports an event whose parameters are given as key, value, key, value... */
    public void reportEventArgs(String event, String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        putPairs(params, keysAndValues);
        report(ReportLevel.NORMAL, event, params);
    }

    public void reportAction(String event) {
        report(ReportLevel.NORMAL, event, null);
    }

    public void reportClick(String event, Map<String, ?> params) {
        report(ReportLevel.NORMAL, event, params);
    }

    public void track(ReportLevel level, String event, Map<String, ?> params) {
        report(level, event, params);
    }

    private static void putPairs(Map<String, String> params, String[] keysAndValues) {
        // A trailing key without a value is kept with a null value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], i + 1 < keysAndValues.length ? keysAndValues[i + 1] : null);
        }
    }

    private void enqueue(JSONObject json, ReportLevel level) {
        List<JSONObject> queue = eventQueue;
        Handler h = handler;
        if (queue == null || h == null) {
            return;
        }
        queue.add(json);
        if (level == ReportLevel.URGENT || queue.size() >= BATCH_SIZE) {
            h.removeCallbacks(flushTask);
            flushPending = false;
            flush();
        } else if (!flushPending) {
            flushPending = true;
            h.postDelayed(flushTask, FLUSH_DELAY_MS);
        }
    }

    private void flush() {
        List<JSONObject> queue = eventQueue;
        if (queue == null || queue.isEmpty()) {
            return;
        }
        List<JSONObject> batch = new ArrayList<>(queue);
        queue.clear();
        Uploader target = uploader;
        if (target != null) {
            target.upload(batch);
        }
    }
}
