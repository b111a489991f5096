package app.gaming.netstats;

import androidx.annotation.Nullable;

/** Bus event: the mobile game is being restarted; data is the restart reason/source. */
public final class MobileRestart {
    private MobileRestart() {
    }

    public static final class Event {
        @Nullable
        public final String data;

        public Event(@Nullable String data) {
            this.data = data;
        }
    }
}
