/*
 * An overlay that lists the key plans in a RecyclerView and carries a naming dialog. The current
 * PlanSelectRequest decides who hears the user's choices: each button handler hides the overlay
 * and calls that request's listener. Deletes go through keyMappingLoader into onPlansLoaded, which
 * stores plans, works out currentPlanId and currentPlanName, and swaps in a fresh adapter. The
 * adapter reads plans and currentPlanId at bind time, so those fields must be set before any
 * rebind.
 */
package gaming.menu;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.gaming.net.KeyMappingResponse;
import com.netease.android.cloudgame.gaming.net.KeySelectorViewStatus;

import java.util.ArrayList;

import app.event.EventBus2;
import app.event.EventBusHolder;
import app.gaming.keymapping.KeyMappingSelectPresenter;
import app.gaming.netstats.GamingContext;
import gaming.util.GamingUtil;

/**
 * The key-plan selector over the game. The key editors open it through the static calls, which
 * post a PlanSelectRequest ("on select plan") for the in-game menu to show.
 */
public final class PlanSelectorView extends FrameLayout {

    /** What the selector tells the editor that opened it. */
    public interface Listener {
        /**
         * Called by onDialogCancelled when the name dialog is left.
         */
        void onClose();

        void onCreate();

        /**
         * Called on a plan cell click with that plan's id; the overlay stays open.
         */
        void onPlanSelected(@Nullable String planId);

        /**
         * Called from onModifyClicked with currentPlanName, which may be null, and from
         * onDialogConfirmed with the typed name.
         */
        void onPlanChanged(String displayName);

        void onDismiss();
    }

    /** Type 0: pick a plan; 1: pick, with delete; 2: name and save the edited keys. */
    public static final class PlanSelectRequest {
        /**
         * show posts 1, showSimple posts 0 and save posts 2; isSelectMode counts every type except
         * 2 as selecting.
         */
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

    /** The plans shown and the one selected when they were loaded. */
    public static final class PlanData {
        @Nullable
        public final String selectedId;
        @Nullable
        public final ArrayList<KeyMappingResponse> list;

        public PlanData(@Nullable String selectedId, @Nullable ArrayList<KeyMappingResponse> list) {
            this.selectedId = selectedId;
            this.list = list;
        }
    }

    /**
     * While this is null, no listener is told of any click, and onDialogConfirmed stops after
     * checking the name without closing the dialog.
     */
    @Nullable
    public PlanSelectRequest request;
    public boolean initialized;
    public TextView deleteView;
    public LinearLayout menuLayout;
    public RecyclerView recyclerView;
    public FrameLayout dialogLayout;
    public TextView dialogInfo;
    public EditText nameEdit;
    /**
     * Created on the first confirm from the game runtime if it is still null; until then, delete
     * does nothing.
     */
    @Nullable
    public KeyMappingSelectPresenter keyMappingLoader;
    @Nullable
    public PlanData plans;
    @Nullable
    public String currentPlanId;
    @Nullable
    public String currentPlanName;

    public PlanSelectorView(@NonNull Context context) {
        super(context);
    }

    @Nullable
    private Listener listener() {
        return request == null ? null : request.listener;
    }

    private void close() {
        dialogLayout.setVisibility(GONE);
        setVisibility(GONE);
    }

    /** Exit and save leave the selector; the editor ends its edit mode. */
    public void onExitClicked(View view) {
        close();
        Listener listener = listener();
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public void onDeleteClicked(View view) {
        if (keyMappingLoader != null) {
            keyMappingLoader.deleteKeyMapping(this::onPlansLoaded);
        }
    }

    /** Edits the keys of the selected plan. */
    public void onModifyClicked(View view) {
        close();
        Listener listener = listener();
        if (listener != null) {
            listener.onPlanChanged(currentPlanName);
        }
    }

    /** The dimmed background of the name dialog takes the touch, so nothing below gets it. */
    public void onDialogClicked(View view) {
    }

    /** Leaves the name dialog; the editor goes back to the plan list. */
    public void onDialogCancelled(View view) {
        close();
        Listener listener = listener();
        if (listener != null) {
            listener.onClose();
        }
    }

    /** Saves the edited keys under the typed name; an empty name is refused with a hint. */
    public void onDialogConfirmed(View view) {
        // The name is trimmed, so a name made only of spaces counts as empty.
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            // Both views go into the selected state to mark the error; PlanNameWatcher clears that
            // state on the next edit.
            nameEdit.setSelected(true);
            dialogInfo.setSelected(true);
            dialogInfo.setText(R.string.gaming_plan_selector_name_empty);
            return;
        }
        PlanSelectRequest value = request;
        if (value == null) {
            return;
        }
        // The loader is made and bound to the request's status and the runtime only once, on first
        // use. A missing runtime returns with the dialog still open.
        if (keyMappingLoader == null) {
            GamingContext runtime = GamingUtil.getRuntime(getContext());
            if (runtime == null) {
                return;
            }
            (keyMappingLoader = runtime.getStats()).bindRequest(value.status, runtime);
        }
        KeyMappingSelectPresenter loader = keyMappingLoader;
        // When the loader's local store holds a user mapping, the typed name is written into it
        // before saving.
        KeyMappingResponse user = loader.localStore == null || loader.localStore.allMappings == null
                ? null : loader.localStore.allMappings.getUser();
        if (user != null) {
            user.name = name;
        }
        currentPlanName = name;
        // The callback stores the saved id and list in plans but does not replace the adapter, so
        // the list shows them only once the rows are bound again.
        loader.saveKeyMappings(value.items, (list, id) -> {
            currentPlanId = id;
            plans = new PlanData(id, list);
        });
        // The overlay closes and the listener gets the typed name regardless of whether that
        // callback has run yet.
        close();
        Listener listener = value.listener;
        if (listener != null) {
            listener.onPlanChanged(name);
        }
    }

    /** Shows the loaded plans, marking the selected one; a null result shows none. */
    public void onPlansLoaded(@Nullable KeyMappingResponse.AllKeyMappingResponse result) {
        String selectedId = keyMappingLoader == null ? null : keyMappingLoader.getSelectedId();
        plans = new PlanData(selectedId, result);
        currentPlanId = selectedId;
        // The name is reset so that a selected id missing from the list leaves it null. If several
        // plans share the id, the last one's name is kept.
        currentPlanName = null;
        if (result != null) {
            for (KeyMappingResponse plan : result) {
                if (plan != null && selectedId != null && selectedId.equals(plan.id)) {
                    currentPlanName = plan.name;
                }
            }
        }
        // A new adapter is made for each load, so every row is bound again against the fresh
        // plans.
        recyclerView.setAdapter(new PlanAdapter());
    }

    private void onPlanClicked(@Nullable KeyMappingResponse plan) {
        Listener listener = listener();
        // A null plan is the trailing new-plan cell: the overlay closes and onCreate is called
        // instead of a selection.
        if (plan == null) {
            close();
            if (listener != null) {
                listener.onCreate();
            }
            return;
        }
        currentPlanId = plan.id;
        currentPlanName = plan.name;
        if (listener != null) {
            listener.onPlanSelected(plan.id);
        }
        // Rebinding moves the highlight, since each cell compares its id with currentPlanId.
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** One cell per plan, then a cell that starts a new plan. */
    private final class PlanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Nullable
        private KeyMappingResponse planAt(int position) {
            ArrayList<KeyMappingResponse> list = plans == null ? null : plans.list;
            // Positions past the list, and every position when there is no list, give null. With
            // three plans, getItemCount is 4 and position 3 is the new-plan cell.
            return list != null && position < list.size() ? list.get(position) : null;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView cell = new TextView(parent.getContext());
            int padding = GamingUtil.dpToPxInt(8);
            cell.setPadding(padding, padding, padding, padding);
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TextView cell = (TextView) holder.itemView;
            KeyMappingResponse plan = planAt(position);
            if (plan == null) {
                cell.setText(R.string.gaming_plan_selector_new);
            } else {
                cell.setText(TextUtils.isEmpty(plan.display) ? plan.name : plan.display);
            }
            // The new-plan cell and plans without an id are never selected.
            cell.setSelected(plan != null && plan.id != null && plan.id.equals(currentPlanId));
            cell.setTextColor(cell.isSelected() ? 0xFF42C0FC : 0xFFFFFFFF);
            // The click captures the plan bound here; a rebind sets a new listener.
            cell.setOnClickListener(v -> onPlanClicked(plan));
        }

        @Override
        public int getItemCount() {
            ArrayList<KeyMappingResponse> list = plans == null ? null : plans.list;
            // One extra item is counted for the new-plan cell, so an empty or missing list still
            // gives 1.
            return (list == null ? 0 : list.size()) + 1;
        }
    }

    public boolean isSelectMode() {
        // Returns false when there is no request, and for type 2 (naming and saving).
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
