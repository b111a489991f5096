/*
 * Holds a push-triggered job that gathers this process's recent logcat output and posts it to the
 * report API. run converts the request's window to milliseconds, collects matching lines through
 * readLogs and lineTime, and sends them as JSON with the user id, the raw times and the network. A
 * bearer token is added when one is given. Every failure is logged rather than thrown, so the task
 * simply ends.
 */
package app.push;

import android.text.TextUtils;

import com.netease.android.cloud.push.data.ResponseUploadLog;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import app.log.Logger;
import app.network.ApiPaths;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Background tasks requested over the push connection. */
public final class DownloadTask {
    /**
     * Not instantiable; it only groups the nested task classes.
     */
    private DownloadTask() {
    }

    /**
     * Uploads this process's log lines that fall in [startTime, endTime] of the request. The times
     * are taken as seconds, or as milliseconds when they are that large.
     */
    public static final class UploadLogTask implements Runnable {
        private static final String TAG = "UploadLogTask";
        private static final String PATH = "/report/client_log";
        /**
         * Caps the collected text at about four million chars. The check runs before each line is
         * read, so the result can exceed the cap by one line.
         */
        private static final int MAX_CHARS = 4 * 1024 * 1024;

        public final ResponseUploadLog request;

        public UploadLogTask(ResponseUploadLog request) {
            this.request = request;
        }

        @Override
        public void run() {
            long start = toMillis(request.getStartTime());
            long end = toMillis(request.getEndTime());
            String logs = readLogs(start, end);
            try {
                JSONObject body = new JSONObject();
                body.put("user_id", request.getUserId());
                // The times are sent as received, not converted to milliseconds.
                body.put("start_time", request.getStartTime());
                body.put("end_time", request.getEndTime());
                body.put("network", request.getNetwork());
                body.put("log", logs);
                Request.Builder http = new Request.Builder()
                        .url(ApiPaths.env.apiBase + PATH)
                        .post(RequestBody.create(body.toString(), MediaType.get("application/json; charset=utf-8")));
                // Without a token the request goes out with no Authorization header.
                if (!TextUtils.isEmpty(request.getToken())) {
                    http.header("Authorization", "Bearer " + request.getToken());
                }
                // A new client is built for each run, and callTimeout bounds the whole call at 60
                // seconds.
                OkHttpClient client = new OkHttpClient.Builder().callTimeout(60, TimeUnit.SECONDS).build();
                try (Response response = client.newCall(http.build()).execute()) {
                    Logger.info(TAG, "upload " + logs.length() + " chars, http " + response.code());
                }
            } catch (Exception e) {
                Logger.warnWithError(TAG, e, "upload failed");
            }
        }

        private static long toMillis(long time) {
            // Values below 100_000_000_000 are taken as seconds: 1700000000 becomes 1700000000000,
            // while 1700000000000 is kept as is.
            return time < 100_000_000_000L ? time * 1000L : time;
        }

        /** Lines of "logcat -v epoch" whose time is inside the window; empty if logcat fails. */
        private static String readLogs(long startMs, long endMs) {
            StringBuilder out = new StringBuilder();
            Process process = null;
            try {
                // -d dumps the current buffer and exits, so the read loop ends. -v epoch puts
                // seconds since the epoch first on each line, which lineTime parses. --pid limits
                // output to this process. Error output is merged into the same stream.
                process = new ProcessBuilder("logcat", "-d", "-v", "epoch", "--pid=" + android.os.Process.myPid())
                        .redirectErrorStream(true).start();
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null && out.length() < MAX_CHARS) {
                        long time = lineTime(line);
                        // Lines without a parseable time give -1, so they are dropped for any
                        // window starting at zero or later.
                        if (time >= startMs && time <= endMs) {
                            out.append(line).append('\n');
                        }
                    }
                }
            } catch (Exception e) {
                Logger.warnWithError(TAG, e, "cannot read logcat");
            } finally {
                if (process != null) {
                    // Stops logcat even when the loop left early at the size cap.
                    process.destroy();
                }
            }
            return out.toString();
        }

        /** Epoch milliseconds at the start of a line ("1700000000.123 ..."), or -1. */
        private static long lineTime(String line) {
            String s = line.trim();
            int space = s.indexOf(' ');
            if (space <= 0) {
                return -1;
            }
            try {
                // Seconds with a fraction become milliseconds; for example, 1700000000.5 gives
                // 1700000000500. The cast drops any remaining fraction.
                return (long) (Double.parseDouble(s.substring(0, space)) * 1000);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
    }
}
