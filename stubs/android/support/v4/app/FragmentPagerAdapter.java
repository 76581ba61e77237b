package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's FragmentPagerAdapter: each page is a fragment added to the
 * page's container through the framework FragmentManager; a destroyed page is detached and comes
 * back with a new view when it is attached again.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final android.app.FragmentManager manager;

    public FragmentPagerAdapter(FragmentManager fragmentManager) {
        this.manager = fragmentManager.manager;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Here getItem runs on every call. The support class reuses its tagged fragment instead.
        Fragment fragment = getItem(position);
        if (fragment.isDetached()) {
            manager.beginTransaction().attach(fragment).commitNowAllowingStateLoss();
        } else if (!fragment.isAdded()) {
            manager.beginTransaction().add(container.getId(), fragment).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        manager.beginTransaction().detach((Fragment) object).commitNowAllowingStateLoss();
    }
}
