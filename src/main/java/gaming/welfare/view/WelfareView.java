/*
 * A 280dp-wide vertical panel that shows two gift lists as pages of a ViewPager: page 0 is the
 * welfare list and page 1 is the user's own gifts. The constructor inflates the layout and gathers
 * the required child views into a binding. It then builds both WelfareTabView pages and hands this
 * view to the tab-click, page-change and tip-icon listeners. setTabSelected keeps the tab
 * highlights, the pager page and tabIndex in step, and plays a fading tip the first time the
 * second tab is shown. The "menu_welfare" preferences file records whether that tip has been
 * shown. markGiftsRead stores a per-account read flag for each gift in the welfare list, and
 * onRetry reloads both lists.
 */
package gaming.welfare.view;

import app.core.common.AccountPrefUtil;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.netease.android.cloudgame.plugin.export.data.GiftPackInfo;
import com.netease.android.cloudgame.plugin.gift.R;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import ui.contract.RetryCallback;
import ui.adapter.ViewPagerAdapter;
import ui.binding.WelfareViewBinding;
import app.plugin.account.AccountPref;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * As a RetryCallback, a retry reloads both pages together, while each page's own RetryListener
 * reloads only that page.
 */
public final class WelfareView extends LinearLayout implements RetryCallback {
    /**
     * Fades tipText from alpha 1 to 0 over 3000 ms; it is started at most once per view, from
     * setTabSelected, and cancelled when the view leaves the window.
     */
    public final Animator tipAnimator;

    public final WelfareViewBinding binding;

    /**
     * Page 1 of the pager; its lists are loaded with the flag true.
     */
    public final WelfareTabView myGiftList;

    /**
     * Stays true until tab 1 is selected for the first time, so the tip logic in setTabSelected
     * runs only once per view.
     */
    public boolean pendingFirstShow;

    /**
     * Index of the highlighted tab and current pager page: 0 for welfare, 1 for the user's gifts;
     * any value other than 0 is treated as 1.
     */
    public int tabIndex;

    /**
     * Page 0 of the pager; its lists are loaded with the flag false, and markGiftsRead reads its
     * current list.
     */
    public final WelfareTabView welfareList;

    public WelfareView(Context ct) {
        super(ct, null, 0, 0);
        if (ct == null) {
            Intrinsics.throwNpe("ct");
            throw null;
        }
        // Inflating with this as the parent attaches the layout's views to this panel, so the
        // findViewById calls below search this panel's children.
        LayoutInflater.from(getContext()).inflate(R.layout.gaming_view_welfare, this);
        // i always holds the id of the view being looked up, so a failed lookup leaves it naming
        // the missing view for the exception below.
        int i = R.id.gaming_my_gift_iv;
        ImageView myGiftIcon = (ImageView) findViewById(i);
        if (myGiftIcon != null) {
            i = R.id.gaming_my_gift_tab;
            TextView myGiftTab = (TextView) findViewById(i);
            if (myGiftTab != null) {
                i = R.id.gaming_view_welfare_vp;
                ViewPager viewPager = (ViewPager) findViewById(i);
                if (viewPager != null) {
                    i = R.id.gaming_watch_my_gift;
                    TextView tipText = (TextView) findViewById(i);
                    if (tipText != null) {
                        i = R.id.gaming_welfare_gift_tab;
                        TextView welfareGiftTab = (TextView) findViewById(i);
                        if (welfareGiftTab != null) {
                            // The binding's root is this panel itself.
                            WelfareViewBinding bind = new WelfareViewBinding(this, myGiftIcon, myGiftTab, viewPager, tipText, welfareGiftTab);
                            Intrinsics.checkNotNullExpressionValue(bind, "GamingViewWelfareBinding…ater.from(context), this)");
                            this.binding = bind;
                            // Starts on a different tab so that setTabSelected(0) below takes effect
                            this.tabIndex = 1;
                            this.pendingFirstShow = true;
                            // -1 is MATCH_PARENT, so the panel is 280dp wide and fills the
                            // parent's height; orientation 1 is VERTICAL.
                            setLayoutParams(new LayoutParams(ExtFunctionsKt.dpToPx(280), -1));
                            setOrientation(1);
                            WelfareViewBinding binding = this.binding;
                            Context context = getContext();
                            Intrinsics.checkNotNullExpressionValue(context, "context");
                            this.welfareList = new WelfareTabView(context, null, 0);
                            Context context2 = getContext();
                            Intrinsics.checkNotNullExpressionValue(context2, "context");
                            this.myGiftList = new WelfareTabView(context2, null, 0);
                            // The list order fixes the page indexes: welfareList is page 0 and
                            // myGiftList is page 1. These match the indexes given to the two
                            // WelfareTabClickListener instances below.
                            binding.viewPager.setAdapter(new ViewPagerAdapter(CollectionsKt.listOf(new WelfareTabView[]{this.welfareList, this.myGiftList})));
                            binding.viewPager.addOnPageChangeListener(new WelfarePageChangeListener(this));
                            // tabIndex is still 1 here, so this deselects the my-gift tab and
                            // icon, highlights the welfare tab and shows page 0; the tip logic is
                            // skipped because index is 0.
                            setTabSelected(0);
                            TextView gamingWelfareGiftTab = binding.welfareGiftTab;
                            Intrinsics.checkNotNullExpressionValue(gamingWelfareGiftTab, "gamingWelfareGiftTab");
                            ExtFunctionsKt.prohibitRepeatedClick(gamingWelfareGiftTab, new WelfareTabClickListener(this, 0));
                            TextView gamingMyGiftTab = binding.myGiftTab;
                            Intrinsics.checkNotNullExpressionValue(gamingMyGiftTab, "gamingMyGiftTab");
                            ExtFunctionsKt.prohibitRepeatedClick(gamingMyGiftTab, new WelfareTabClickListener(this, 1));
                            // The animator only changes tipText's alpha; nothing in this class
                            // sets the alpha back to 1.
                            ObjectAnimator animator = ObjectAnimator.ofFloat(this.binding.tipText, "alpha", 1.0F, 0.0F);
                            animator.setDuration(3000L);
                            Intrinsics.checkNotNullExpressionValue(animator, "ObjectAnimator.ofFloat(m\u2026duration = 3000\n        }");
                            this.tipAnimator = animator;
                            // A clickable view consumes touches on its empty areas, so they do not
                            // pass through to views behind the panel.
                            setClickable(true);
                            ImageView gamingMyGiftIv = this.binding.myGiftIcon;
                            Intrinsics.checkNotNullExpressionValue(gamingMyGiftIv, "mBinding.gamingMyGiftIv");
                            ExtFunctionsKt.prohibitRepeatedClick(gamingMyGiftIv, new MyGiftTipClickListener(this));
                            return;
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups returned null; getResourceName turns i into the
        // resource name for the message.
        String message = "Missing required view with ID: ".concat(getResources().getResourceName(i));
        throw new NullPointerException(message);
    }

    /**
     * For each gift in the welfare page's current list, writes true into the "welfare_read" file
     * (mode 0, private). The key joins the account token and gift id: token "t" and id "42" give
     * "KEY_MINI_WELFARE_HAS_READ_t_42". Gifts with a null id are skipped. Each gift gets its own
     * editor and asynchronous apply, and the token is read again for every gift.
     */
    public final void markGiftsRead() {
        for (GiftPackInfo giftPackInfo : this.welfareList.getCurrentGiftList()) {
            Context ct = getContext();
            Intrinsics.checkNotNullExpressionValue(ct, "context");
            String id = giftPackInfo.getGiftPackId();
            AccountPref accountPref = AccountPref.getInstance();
            Intrinsics.checkNotNullExpressionValue(accountPref, "AccountPrefUtil.getInstance()");
            String token = accountPref.getToken();
            if (id != null) {
                SharedPreferences.Editor editor = ct.getSharedPreferences("welfare_read", 0).edit();
                editor.putBoolean("KEY_MINI_WELFARE_HAS_READ_" + token + "_" + id, true);
                editor.apply();
            }
        }
    }

    /**
     * Returns at once when index is already selected, so a repeat call does not touch the views,
     * the pager or the tip.
     */
    public final void setTabSelected(int index) {
        int prevIndex = this.tabIndex;
        if (prevIndex == index) {
            return;
        }
        WelfareViewBinding binding = this.binding;
        // Deselects the old tab first; the my-gift text and its icon are always toggled together.
        if (prevIndex == 0) {
            TextView gamingWelfareGiftTab = binding.welfareGiftTab;
            Intrinsics.checkNotNullExpressionValue(gamingWelfareGiftTab, "mBinding.gamingWelfareGiftTab");
            gamingWelfareGiftTab.setSelected(false);
        } else {
            TextView gamingMyGiftTab = binding.myGiftTab;
            Intrinsics.checkNotNullExpressionValue(gamingMyGiftTab, "mBinding.gamingMyGiftTab");
            gamingMyGiftTab.setSelected(false);
            ImageView gamingMyGiftIv = binding.myGiftIcon;
            Intrinsics.checkNotNullExpressionValue(gamingMyGiftIv, "mBinding.gamingMyGiftIv");
            gamingMyGiftIv.setSelected(false);
        }
        // Updates tabIndex before selecting the pager page, so any code reacting to the page
        // change already sees the new index.
        this.tabIndex = index;
        if (index == 0) {
            TextView gamingWelfareGiftTab2 = binding.welfareGiftTab;
            Intrinsics.checkNotNullExpressionValue(gamingWelfareGiftTab2, "mBinding.gamingWelfareGiftTab");
            gamingWelfareGiftTab2.setSelected(true);
        } else {
            TextView gamingMyGiftTab2 = binding.myGiftTab;
            Intrinsics.checkNotNullExpressionValue(gamingMyGiftTab2, "mBinding.gamingMyGiftTab");
            gamingMyGiftTab2.setSelected(true);
            ImageView gamingMyGiftIv2 = binding.myGiftIcon;
            Intrinsics.checkNotNullExpressionValue(gamingMyGiftIv2, "mBinding.gamingMyGiftIv");
            gamingMyGiftIv2.setSelected(true);
        }
        ViewPager gamingViewWelfareVp = binding.viewPager;
        Intrinsics.checkNotNullExpressionValue(gamingViewWelfareVp, "mBinding.gamingViewWelfareVp");
        gamingViewWelfareVp.setCurrentItem(this.tabIndex);
        // The tip is handled only on the first selection of tab 1; pendingFirstShow is cleared
        // before any branch, so later selections never start it.
        if (this.tabIndex == 1) {
            if (!this.pendingFirstShow) {
                return;
            }
            this.pendingFirstShow = false;
            // If the fade is already running, it is not restarted; the shown flag is only
            // recorded.
            if (this.tipAnimator.isRunning()) {
                markTipsShown();
                return;
            }
            // The animation starts only while the flag is unset, and the flag is written right
            // away. On a fresh install, the first selection of tab 1 starts the fade and stores
            // true, so a later WelfareView reads true and shows no tip.
            if (!getContext().getSharedPreferences("menu_welfare", 0).getBoolean("auto_show_my_gift_tips", false)) {
                this.tipAnimator.start();
                markTipsShown();
            }
        }
    }

    @Override
    public void onRetry() {
        // The flag is false for the welfare page and true for the user's gifts. RetryListener
        // passes the same value through adapter.allMode.
        this.welfareList.loadGiftPacks(false);
        // Loading page 1 with true matches the flag that RetryListener takes from adapter.allMode.
        this.myGiftList.loadGiftPacks(true);
    }

    // Remembers that the "my gift" tips have been shown
    public final void markTipsShown() {
        // Same file and key that setTabSelected reads; apply writes in the background.
        SharedPreferences.Editor editor = getContext().getSharedPreferences("menu_welfare", 0).edit();
        editor.putBoolean("auto_show_my_gift_tips", true);
        editor.apply();
    }

    /**
     * Stops the fade when the panel is detached from its window, so the animator does not keep
     * updating a detached view.
     */
    @Override
    public void onDetachedFromWindow() {
        if (this.tipAnimator.isRunning()) {
            this.tipAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
