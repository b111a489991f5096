package gaming.menu;

import androidx.viewpager.widget.ViewPager;

/**
 * Moves the key picker's tab indicator to the page the keyboard pager settles on.
 */
public final class KeyboardPageListener extends ViewPager.SimpleOnPageChangeListener {
    public final KeySelectorView.KeyboardTabs tabs;

    public KeyboardPageListener(KeySelectorView.KeyboardTabs tabs) {
        this.tabs = tabs;
    }

    @Override
    public void onPageSelected(int position) {
        tabs.selectTab(position);
    }
}
