/*
 * Binds gaming_dialog_bad_network_download. inflate creates the view tree, bind resolves the
 * content text, progress bar, progress label and the left and right buttons through require, and
 * the private constructor only stores them. Because require throws on the first missing id, any
 * binding that exists holds five non-null views under a LinearLayout root.
 */
package app.common.base.core.gaming.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.netease.android.cloudgame.gaming.R;

/** Views of gaming_dialog_bad_network_download. */
public final class GamingDialogBadNetworkDownloadBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView contentTv;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final TextView progressTv;
    @NonNull
    public final Button leftBtn;
    @NonNull
    public final Button rightBtn;

    private GamingDialogBadNetworkDownloadBinding(@NonNull LinearLayout rootView, @NonNull TextView contentTv,
            @NonNull ProgressBar progressBar, @NonNull TextView progressTv, @NonNull Button leftBtn,
            @NonNull Button rightBtn) {
        this.rootView = rootView;
        this.contentTv = contentTv;
        this.progressBar = progressBar;
        this.progressTv = progressTv;
        this.leftBtn = leftBtn;
        this.rightBtn = rightBtn;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GamingDialogBadNetworkDownloadBinding inflate(@NonNull LayoutInflater inflater) {
        // Builds a detached view with no parent layout params; the caller attaches it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GamingDialogBadNetworkDownloadBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.gaming_dialog_bad_network_download, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GamingDialogBadNetworkDownloadBinding bind(@NonNull View root) {
        // Ids are resolved in argument order, so when several are missing the exception names
        // content_tv before progress_bar, and so on.
        return new GamingDialogBadNetworkDownloadBinding((LinearLayout) root,
                require(root, R.id.content_tv), require(root, R.id.progress_bar),
                require(root, R.id.progress_tv), require(root, R.id.left_btn), require(root, R.id.right_btn));
    }

    private static <T extends View> T require(View root, int id) {
        // T is inferred from the constructor parameter, so a view of the wrong class surfaces as a
        // ClassCastException at the call site, not as the NullPointerException below.
        T view = root.findViewById(id);
        if (view == null) {
            // getResourceName turns the int id into its package:type/name form for the message.
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return view;
    }
}
