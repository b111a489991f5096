/*
 * Adapts a fixed list of Views to a ViewPager, using each View as its own page key.
 * instantiateItem moves the view at the given position into the container and returns that view.
 * isViewFromObject then matches pages by identity, and destroyItem removes the returned view. The
 * page count is the size of the list passed to the constructor.
 */
package ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ViewPagerAdapter extends PagerAdapter {
    /**
     * Stored as given and never modified here; the page count and indexes follow this list.
     */
    public final List<View> views;

    public ViewPagerAdapter(List<? extends View> views) {
        if (views == null) {
            Intrinsics.throwNpe("views");
            throw null;
        }
        this.views = (List<View>) views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object == null) {
            Intrinsics.throwNpe("object");
            throw null;
        }
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        if (view == null) {
            Intrinsics.throwNpe("view");
            throw null;
        }
        if (object == null) {
            Intrinsics.throwNpe("object");
            throw null;
        }
        return view == object;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A View can have only one parent, so it is detached from any earlier parent before
        // addView, which would throw otherwise.
        ExtFunctionsKt.removeFromParent(views.get(position));
        container.addView(views.get(position));
        return views.get(position);
    }
}
