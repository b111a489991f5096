/*
 * Holds the views WelfareView looks up after inflating its layout: two tab labels, the my-gift
 * icon, the tip text and the pager. WelfareView passes itself as rootView, so getRoot returns that
 * panel.
 */
package ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

public final class WelfareViewBinding implements ViewBinding {
    @NonNull
    public final View rootView;

    @NonNull
    public final ImageView myGiftIcon;

    @NonNull
    public final TextView myGiftTab;

    @NonNull
    public final ViewPager viewPager;

    @NonNull
    public final TextView tipText;

    @NonNull
    public final TextView welfareGiftTab;

    /**
     * Parameters come in the same order as the fields, and each one is stored unchanged.
     */
    public WelfareViewBinding(@NonNull View rootView, @NonNull ImageView myGiftIcon,
            @NonNull TextView myGiftTab, @NonNull ViewPager viewPager,
            @NonNull TextView tipText, @NonNull TextView welfareGiftTab) {
        this.rootView = rootView;
        this.myGiftIcon = myGiftIcon;
        this.myGiftTab = myGiftTab;
        this.viewPager = viewPager;
        this.tipText = tipText;
        this.welfareGiftTab = welfareGiftTab;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }
}
