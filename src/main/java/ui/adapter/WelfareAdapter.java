/*
 * Binds WelfareItem rows into a RecyclerView whose views are built entirely in code.
 * getItemViewType reads each item's type; onCreateContentView makes a plain TextView holder for
 * type 1 and a GiftViewHolder for any other type; onBindContentView fills them. For a gift row,
 * the bound pack picks one of three behaviours for the action button: copy the key code, show a
 * disabled received label, or send a receive request whose success reaches the GiftPackCallback.
 * contentList and context come from the base adapter.
 */
package ui.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.plugin.export.data.GiftPackInfo;

import java.util.List;

import com.netease.android.cloudgame.gaming.R;

import app.common.base.core.ui.adapter.WelfareItem;
import app.plugin.ServiceLocator;
import app.ui.layout.BaseRecyclerAdapter;
import gaming.util.GamingUtil;
import ui.contract.GiftPackContract;

/**
 * Rows of WelfareItem: type 1 is the use-info text, type 0 a gift pack with its name, content and
 * one action: a pack with a key code copies the code, a received pack shows as received, any other
 * pack is asked for through the gift plugin.
 */
public final class WelfareAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder, WelfareItem> {
    public final boolean isMyGift;
    public final GiftPackCallback callback;
    public boolean allMode;

    public WelfareAdapter(Context context, boolean isMyGift, GiftPackCallback callback) {
        super(context);
        this.isMyGift = isMyGift;
        this.callback = callback;
    }

    @Override
    public int getItemViewType(int position) {
        // This type drives both the holder kind and the casts in onBindContentView, so each item's
        // type and data must match: type 1 carries a String, every other type a GiftPackInfo.
        return contentList.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentView(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            TextView info = new TextView(context);
            info.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass around the
            // TextView.
            return new RecyclerView.ViewHolder(info) {
            };
        }
        return new GiftViewHolder(context);
    }

    @Override
    public void onBindContentView(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        WelfareItem item = contentList.get(position);
        if (item.type == 1) {
            ((TextView) holder.itemView).setText((String) item.data);
            return;
        }
        GiftViewHolder vh = (GiftViewHolder) holder;
        GiftPackInfo info = (GiftPackInfo) item.data;
        vh.name.setText(info.giftPackName);
        // A pack with a key code shows that code in place of its description text.
        vh.content.setText(info.myGiftKeyCode != null ? info.myGiftKeyCode : info.giftPackContent);
        // Holders are reused, so enabled state is reset on every bind; without this, a row that
        // once showed received would stay disabled for a different pack.
        vh.action.setEnabled(true);
        if (info.myGiftKeyCode != null) {
            vh.action.setText(R.string.gaming_welfare_copy);
            vh.action.setOnClickListener(v -> {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("gift_key_code", info.myGiftKeyCode));
            });
        } else if ("WELFARE_STATUS_GIFTED".equals(info.status) || "WELFARE_STATUS_GIFT_SEND".equals(info.status)) {
            // Both the GIFTED and GIFT_SEND statuses count as received; the disabled button keeps
            // a click listener left from an earlier bind of this holder from firing.
            vh.action.setText(R.string.gaming_welfare_received);
            vh.action.setEnabled(false);
        } else {
            // On success the callback gets the holder's adapter position read at click time and
            // the position captured at bind time, which can differ if rows moved since; a failure
            // only shows the server message as a toast.
            vh.action.setText(R.string.gaming_welfare_receive);
            // The pack is asked for first; the row changes only once the server has given it.
            vh.action.setOnClickListener(v -> ServiceLocator.get(GiftPackContract.class).postGiftRequest(info.giftPackId,
                    result -> callback.onReceiveClick(info, vh.getAdapterPosition(), position),
                    (code, msg) -> GamingUtil.showStatusToast(msg)));
        }
    }

    /**
     * Each gift row holds a vertical name/content column on the left and the action button, 32dp
     * tall, on the right, centred vertically.
     */
    public static final class GiftViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView content;
        public final Button action;

        public GiftViewHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            name = new TextView(context);
            content = new TextView(context);
            texts.addView(name);
            texts.addView(content);
            // Width 0 with weight 1 lets the text column take all the width the button leaves.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            action = new Button(context);
            row.addView(action, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, GamingUtil.dpToPxInt(32)));
        }
    }
}
