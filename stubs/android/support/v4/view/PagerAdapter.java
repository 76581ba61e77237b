package android.support.v4.view;

import android.view.ViewGroup;

/**
 * Stand-in for the support library's PagerAdapter: the pages of a ViewPager, made and destroyed
 * by the pager.
 */
public abstract class PagerAdapter {
    public static final int POSITION_UNCHANGED = -1;
    public static final int POSITION_NONE = -2;

    ViewPager pager;

    public abstract int getCount();

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * Pages whose getItemPosition is POSITION_NONE are destroyed and made again.
     */
    public void notifyDataSetChanged() {
        // Only the pager hears this. Support adapters also notify their observers.
        if (pager != null) {
            pager.dataSetChanged();
        }
    }
}
