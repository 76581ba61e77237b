package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's ViewPager: it keeps one container per page of its adapter,
 * shows the current one, and pages on a horizontal swipe or setCurrentItem.
 */
public class ViewPager extends FrameLayout {
    private final List<FrameLayout> pages = new ArrayList<>();
    private final List<Object> items = new ArrayList<>();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private final List<OnAdapterChangeListener> adapterListeners = new ArrayList<>();
    private final int touchSlop;
    private PagerAdapter adapter;
    private int currentItem;
    private float downX;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public interface OnAdapterChangeListener {
        void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter);
    }

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        removeAllViews();
        pages.clear();
        items.clear();
        PagerAdapter oldAdapter = this.adapter;
        this.adapter = adapter;
        // A null adapter fails here, whereas the library accepts null to clear the pager.
        adapter.pager = this;
        for (int i = 0; i < adapter.getCount(); i++) {
            FrameLayout page = new FrameLayout(getContext());
            page.setId(View.generateViewId());
            page.setVisibility(i == currentItem ? VISIBLE : GONE);
            addView(page, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            pages.add(page);
            items.add(adapter.instantiateItem(page, i));
        }
        for (OnAdapterChangeListener listener : adapterListeners) {
            listener.onAdapterChanged(this, oldAdapter, adapter);
        }
    }

    public void addOnAdapterChangeListener(OnAdapterChangeListener listener) {
        adapterListeners.add(listener);
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    void dataSetChanged() {
        for (int i = 0; i < items.size(); i++) {
            // Only pages marked POSITION_NONE are remade; unlike the library, a changed page count
            // is not picked up.
            if (adapter.getItemPosition(items.get(i)) == PagerAdapter.POSITION_NONE) {
                adapter.destroyItem(pages.get(i), i, items.get(i));
                items.set(i, adapter.instantiateItem(pages.get(i), i));
            }
        }
    }

    /**
     * Every page stays alive here, so the limit changes nothing.
     */
    public void setOffscreenPageLimit(int limit) {
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        // An index past the last page is ignored, whereas the library clamps it to the last page.
        if (item == currentItem || item < 0 || (adapter != null && item >= pages.size())) {
            return;
        }
        currentItem = item;
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setVisibility(i == item ? VISIBLE : GONE);
        }
        // Only onPageSelected fires; the library also reports onPageScrolled and scroll-state
        // changes.
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPageSelected(item);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(event.getX() - downX) > touchSlop) {
            setCurrentItem(currentItem + (event.getX() < downX ? 1 : -1));
        }
        return true;
    }
}
