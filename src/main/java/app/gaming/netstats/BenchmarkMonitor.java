package app.gaming.netstats;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/** Render benchmark settings handed to the RTC logger, with the stats reporter it reports to. */
public final class BenchmarkMonitor {
    @Nullable
    public StatsReporter reporter;
    @Nullable
    public Config config;

    /** The "benchmark_config" generic setting (JSON); empty when absent or malformed. */
    public static final class Config {
        public final JSONObject values;

        public Config(@Nullable String json) {
            JSONObject parsed = new JSONObject();
            if (json != null) {
                try {
                    parsed = new JSONObject(json);
                } catch (JSONException ignored) {
                }
            }
            this.values = parsed;
        }
    }
}
