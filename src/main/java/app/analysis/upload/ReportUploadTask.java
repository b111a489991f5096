package app.analysis.upload;

import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import app.log.Logger;

/** Uploads one batch of stats samples to the metrics host; runs on the reporter's thread. */
public final class ReportUploadTask implements Runnable {
    /**
     * Its stopped flag is read once, when the task starts running.
     */
    private final ReporterImpl reporter;
    private final List<? extends Map<String, Object>> reports;
    private final String endpoint;

    public ReportUploadTask(ReporterImpl reporter, List<? extends Map<String, Object>> reports, String endpoint) {
        this.reporter = reporter;
        this.reports = reports;
        this.endpoint = endpoint;
    }

    @Override
    public void run() {
        // A stopped reporter or an empty batch ends the task before any connection opens, so an
        // empty array is never posted.
        if (reporter.stopped || reports.isEmpty()) {
            return;
        }
        JSONArray body = new JSONArray();
        // Each map becomes one JSON object, in list order; two samples give a body like
        // [{...},{...}].
        for (Map<String, Object> report : reports) {
            body.put(new JSONObject(report));
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(endpoint).openConnection();
            connection.setRequestMethod("POST");
            // Both limits are 10000 ms. A stalled host therefore holds the thread about 10 s to
            // connect, and up to 10 s for each read.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // try-with-resources closes the body stream before the response code is asked for.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // This call sends the request and waits for the status. The code is only logged, so a
            // non-2xx status is not acted on.
            int code = connection.getResponseCode();
            Logger.debug("ReportUploadTask", "uploaded", reports.size(), code);
        } catch (Exception e) {
            Logger.warn("ReportUploadTask", "upload failed", e.getMessage());
        } finally {
            // Disconnecting in finally releases the connection on both the success and the failure
            // path.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
