/*
 * Forwards ViewPager page selections to the welfare view, so a swipe and a tab tap both end in
 * setTabSelected and keep one tab highlighted.
 */
package gaming.welfare.view;

import androidx.viewpager.widget.ViewPager;

/**
 * Keeps the tab highlight on the page the user swiped to.
 */
public final class WelfarePageChangeListener implements ViewPager.OnPageChangeListener {
    public final WelfareView view;

    public WelfarePageChangeListener(WelfareView view) {
        this.view = view;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The page index is the same value the tab click listener passes, so no mapping is needed.
        view.setTabSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
