/*
 * Plugin that samples the main thread's stack every 100 ms through handler and logs stacks seen in
 * consecutive samples. attach does nothing, so sampling runs only once checker is posted to a set
 * handler.
 */
package app.prirazo;

import android.content.Context;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class BlockMonitor implements Plugin {

    public Handler handler;

    // samples the main thread's stack; every sixth sample logs the stacks that repeated back to back
    public Runnable checker = new Runnable() {

        public int countdown = 6;
        public List<String> stacks = new ArrayList<>();

        @Override
        public void run() {
            // Returning here skips the repost at the end, so sampling stops until checker is
            // posted again.
            if (Debug.isDebuggerConnected()) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            StackTraceElement[] stackTrace = Looper.getMainLooper().getThread().getStackTrace();
            for (StackTraceElement s : stackTrace) {
                sb.append(s.toString() + "\n");
            }
            stacks.add(sb.toString());
            if (--countdown == 0) {
                countdown = 6;
                // sames is the same list as stacks, so clearing and refilling it leaves only
                // repeated stacks to log; e.g. samples A, A, B, B, B, C keep A and B once each.
                List<String> sames = stacks;
                List<String> lines = new ArrayList<>();
                String pre = "";
                for (String s : sames) {
                    if (s.equals(pre)) {
                        if (!lines.contains(s)) lines.add(s);
                    }
                    pre = s;
                }
                sames.clear();
                sames.addAll(lines);

                for (String s : stacks) {
                    Logger.error("BlockDetectUtil", s);
                }
                stacks.clear();
            }
            // Reposts itself, so the cycle continues after each sample.
            handler.postDelayed(checker, 100);
        }
    };

    @Override
    public void attach(@NonNull Context context, @NonNull PluginHost host) {
    }

}
