package app.ui.lists;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import i2.AppUtils;

import java.util.ArrayList;

/**
 * Pager of one network's chat tabs: page 0 is the status window, then one page per channel or
 * query. pages and pageTitles are changed together under lock so their indices stay paired.
 */
public final class ChatPagerAdapter extends PagerAdapter {
    public final Object lock = new Object();
    public final ArrayList<View> pages = new ArrayList<>();
    public final ArrayList<String> pageTitles = new ArrayList<>();

    /**
     * True when a tab of that title exists, ignoring case.
     */
    public final boolean hasTitle(String title) {
        return AppUtils.listContainsIgnoreCase(title, this.pageTitles);
    }

    @Override
    public final int getCount() {
        // pageTitles is kept the same length, so one count covers both lists.
        return this.pages.size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // Each page is its own key, since instantiateItem returns the view itself.
        return view == object;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View view = this.pages.get(position);
        // Pages outlive the fragment's views, so a page may still sit in an old pager.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in pages and is only detached, so its contents survive until it is added
        // again.
        container.removeView((View) object);
    }

    /**
     * Tabs are removed from the middle, so every page is placed again after a change.
     */
    @Override
    public final int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // A position outside the titles gets no title rather than an exception.
        return position >= 0 && position < this.pageTitles.size() ? this.pageTitles.get(position) : null;
    }
}
