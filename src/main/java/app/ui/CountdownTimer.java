package app.ui;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts steps on the main thread: start(interval, total) adds one to currentValue every interval
 * milliseconds and tells the listener of each count; when total is reached, currentValue goes back
 * to initialValue, the timer stops and the listener's onTick runs (it may start the timer again).
 */
public class CountdownTimer {

    public interface TickListener {
        /** The count reached total. */
        void onTick();

        /** Called for every step with the count so far. */
        void onCount(int count);
    }

    public final Handler handler = new Handler(Looper.getMainLooper());
    public TickListener listener;
    /** Value the count starts from and returns to. */
    public int initialValue = 0;
    /** Steps counted so far. */
    public int currentValue = 0;
    public long interval;
    public int total;

    public final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            currentValue++;
            TickListener tickListener = listener;
            if (tickListener != null) {
                tickListener.onCount(currentValue);
            }
            if (currentValue >= total) {
                currentValue = initialValue;
                if (tickListener != null) {
                    tickListener.onTick();
                }
            } else {
                handler.postDelayed(this, interval);
            }
        }
    };

    public void start(long interval, int total) {
        this.interval = interval;
        this.total = total;
        handler.removeCallbacks(tickRunnable);
        handler.postDelayed(tickRunnable, interval);
    }
}
