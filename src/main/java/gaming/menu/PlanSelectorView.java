package gaming.menu;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.gaming.net.KeySelectorViewStatus;

import java.util.ArrayList;

import app.event.EventBus2;
import app.event.EventBusHolder;

/**
 * The key-plan selector over the game. The key editors open it through the static calls, which
 * post a PlanSelectRequest ("on select plan") for the in-game menu to show.
 */
public final class PlanSelectorView extends FrameLayout {

    /** What the selector tells the editor that opened it. */
    public interface Listener {
        void onClose();

        void onCreate();

        void onPlanSelected(@Nullable String displayName);

        void onPlanChanged(String displayName);

        void onDismiss();
    }

    /** Type 0: pick a plan; 1: pick, with delete; 2: name and save the edited keys. */
    public static final class PlanSelectRequest {
        public final int type;
        @Nullable
        public final Listener listener;
        public final KeySelectorViewStatus status;
        @Nullable
        public final ArrayList<KeyMappingItem> items;

        public PlanSelectRequest(int type, @Nullable Listener listener, KeySelectorViewStatus status,
                                 @Nullable ArrayList<KeyMappingItem> items) {
            this.type = type;
            this.listener = listener;
            this.status = status;
            this.items = items;
        }
    }

    @Nullable
    public PlanSelectRequest request;

    public PlanSelectorView(@NonNull Context context) {
        super(context);
    }

    public boolean isSelectMode() {
        return request != null && request.type != 2;
    }

    public static void show(@Nullable Listener listener, KeySelectorViewStatus status) {
        ((EventBus2) EventBusHolder.bus).post(new PlanSelectRequest(1, listener, status, null));
    }

    public static void showSimple(@Nullable Listener listener, KeySelectorViewStatus status) {
        ((EventBus2) EventBusHolder.bus).post(new PlanSelectRequest(0, listener, status, null));
    }

    public static void save(@Nullable Listener listener, KeySelectorViewStatus status, @Nullable ArrayList<KeyMappingItem> items) {
        ((EventBus2) EventBusHolder.bus).post(new PlanSelectRequest(2, listener, status, items));
    }
}
