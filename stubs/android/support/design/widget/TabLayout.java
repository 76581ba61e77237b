/*
 * Draws each tab as a plain centred TextView in an equal-width slot and marks the selected tab
 * only by opacity; the design library's TabLayout draws an indicator and uses its own text
 * colours.
 */
package android.support.design.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the design library's TabLayout: one tab per page of a ViewPager, titled by the
 * adapter (a dot where a page has no title); a tab click pages the pager and the selected tab
 * follows the pager.
 */
public class TabLayout extends LinearLayout {
    private final List<Tab> tabs = new ArrayList<>();
    private ViewPager viewPager;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public static class Tab {
        final FrameLayout view;
        private View customView;

        Tab(FrameLayout view) {
            this.view = view;
        }

        public Tab setCustomView(View customView) {
            view.removeAllViews();
            this.customView = customView;
            view.addView(customView);
            return this;
        }

        public View getCustomView() {
            return customView;
        }
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public void setupWithViewPager(ViewPager viewPager) {
        setupWithViewPager(viewPager, true);
    }

    /**
     * With autoRefresh the tabs are made again whenever the pager gets a new adapter.
     */
    public void setupWithViewPager(ViewPager viewPager, boolean autoRefresh) {
        // Listeners from an earlier pager are not removed here, unlike the library, which unhooks
        // the previous pager.
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        if (autoRefresh) {
            viewPager.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
                @Override
                public void onAdapterChanged(ViewPager pager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
                    populate();
                }
            });
        }
        populate();
    }

    private void populate() {
        removeAllViews();
        tabs.clear();
        if (viewPager.getAdapter() == null) {
            return;
        }
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            CharSequence title = viewPager.getAdapter().getPageTitle(i);
            TextView titleView = new TextView(getContext());
            titleView.setGravity(Gravity.CENTER);
            // A page with no title shows a dot here, while the library leaves the tab text empty.
            titleView.setText(title == null ? "\u25CF" : title);
            Tab tab = new Tab(new FrameLayout(getContext())).setCustomView(titleView);
            final int position = i;
            tab.view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            addView(tab.view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            tabs.add(tab);
        }
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).view.setSelected(i == position);
            tabs.get(i).view.setAlpha(i == position ? 1f : 0.5f);
        }
    }
}
