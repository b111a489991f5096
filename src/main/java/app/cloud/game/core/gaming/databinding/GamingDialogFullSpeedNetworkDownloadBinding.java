/*
 * Binds gaming_dialog_full_speed_network_download. inflate builds the view tree, bind looks up the
 * title, content, progress bar, progress label and two exit buttons, and the private constructor
 * only stores them. Every lookup goes through require, so a binding either holds all six views or
 * is never created. The one-argument inflate yields a detached view for a caller that attaches it
 * itself.
 */
package app.cloud.game.core.gaming.databinding;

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

/** Views of gaming_dialog_full_speed_network_download. */
public final class GamingDialogFullSpeedNetworkDownloadBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView titleTv;
    @NonNull
    public final TextView contentTv;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final TextView progressTv;
    @NonNull
    public final Button exitFullSpeedDownloadBtn1;
    @NonNull
    public final Button exitFullSpeedDownloadBtn2;

    private GamingDialogFullSpeedNetworkDownloadBinding(@NonNull LinearLayout rootView, @NonNull TextView titleTv,
            @NonNull TextView contentTv, @NonNull ProgressBar progressBar, @NonNull TextView progressTv,
            @NonNull Button exitFullSpeedDownloadBtn1, @NonNull Button exitFullSpeedDownloadBtn2) {
        this.rootView = rootView;
        this.titleTv = titleTv;
        this.contentTv = contentTv;
        this.progressBar = progressBar;
        this.progressTv = progressTv;
        this.exitFullSpeedDownloadBtn1 = exitFullSpeedDownloadBtn1;
        this.exitFullSpeedDownloadBtn2 = exitFullSpeedDownloadBtn2;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GamingDialogFullSpeedNetworkDownloadBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent and false give a root with no parent layout params that stays unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GamingDialogFullSpeedNetworkDownloadBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is not passed to the inflater; attaching happens in the addView below,
        // and a true flag with a null parent throws there.
        View root = inflater.inflate(R.layout.gaming_dialog_full_speed_network_download, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GamingDialogFullSpeedNetworkDownloadBinding bind(@NonNull View root) {
        // Also works on a view inflated elsewhere, as long as its root is a LinearLayout that
        // contains all six ids. The ids are checked in argument order, so the first missing one is
        // reported.
        return new GamingDialogFullSpeedNetworkDownloadBinding((LinearLayout) root,
                require(root, R.id.title_tv), require(root, R.id.content_tv), require(root, R.id.progress_bar),
                require(root, R.id.progress_tv), require(root, R.id.exit_full_speed_download_btn_1),
                require(root, R.id.exit_full_speed_download_btn_2));
    }

    private static <T extends View> T require(View root, int id) {
        T view = root.findViewById(id);
        if (view == null) {
            // The message names the missing id by its resource name so the failing layout can be
            // found; getResourceName itself throws Resources.NotFoundException for an id the
            // resources do not know.
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return view;
    }
}
