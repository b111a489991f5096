/*
 * Binds the views of the FAQ detail layout by id under a LinearLayout root. inflate builds the
 * layout and then goes through bind, which is also the entry point for a root that is already
 * inflated.
 */
package gaming.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.netease.android.cloudgame.gaming.R;

/** Views of layout gaming_faq_detail. */
public final class GamingFaqDetailBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final FrameLayout noneUseId1;
    public final ImageView gamingMobileFaqBack;
    public final TextView gamingFaqDetailNew;
    public final ScrollView gamingFaqDetailContent;
    public final TextView gamingFagDetailDesc;
    public final TextView gamingFaqItemTime;
    public final TextView gamingFagDetailReply;
    public final TextView gamingFaqReplyTime;

    /**
     * Each field comes from findViewById on the root, so an id the layout lacks leaves that field
     * null rather than failing here.
     */
    private GamingFaqDetailBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.noneUseId1 = rootView.findViewById(R.id.none_use_id_1);
        this.gamingMobileFaqBack = rootView.findViewById(R.id.gaming_mobile_faq_back);
        this.gamingFaqDetailNew = rootView.findViewById(R.id.gaming_faq_detail_new);
        this.gamingFaqDetailContent = rootView.findViewById(R.id.gaming_faq_detail_content);
        this.gamingFagDetailDesc = rootView.findViewById(R.id.gaming_fag_detail_desc);
        this.gamingFaqItemTime = rootView.findViewById(R.id.gaming_faq_item_time);
        this.gamingFagDetailReply = rootView.findViewById(R.id.gaming_fag_detail_reply);
        this.gamingFaqReplyTime = rootView.findViewById(R.id.gaming_faq_reply_time);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static GamingFaqDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout is inflated against parent without attaching, so its layout params come from
        // parent; it is then attached by addView only when asked. parent must be non-null when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.gaming_faq_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The root is cast to LinearLayout, so a layout with another root type fails here with a
     * ClassCastException.
     */
    public static GamingFaqDetailBinding bind(View root) {
        return new GamingFaqDetailBinding((LinearLayout) root);
    }
}
