/*
 * View binding for the multi-box menu layout: it only holds views already found elsewhere, and
 * getRoot returns the root passed in.
 */
package app.gaming.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.netease.android.cloudgame.commonui.view.AutoFontButton;
import com.netease.android.cloudgame.commonui.view.LoaderLayout;

/**
 * Views of gaming_mobile_menu_view_multi_box.
 */
public final class ConfigSource implements ViewBinding {
    @NonNull
    public final View rootView;
    @NonNull
    public final RecyclerView accountList;
    @NonNull
    public final AutoFontButton addAccountButton;
    @NonNull
    public final LoaderLayout loaderLayout;
    @NonNull
    public final TextView titleView;

    /**
     * Takes each view ready-made; nothing here inflates or looks them up, so whoever builds the
     * binding supplies views from the same inflated layout.
     */
    public ConfigSource(@NonNull View rootView, @NonNull RecyclerView accountList, @NonNull AutoFontButton addAccountButton,
                        @NonNull LoaderLayout loaderLayout, @NonNull TextView titleView) {
        this.rootView = rootView;
        this.accountList = accountList;
        this.addAccountButton = addAccountButton;
        this.loaderLayout = loaderLayout;
        this.titleView = titleView;
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }
}
