/*
 * Shows a four-page walkthrough in a swipeable pager with dot indicators. onCreate builds one
 * GuideFragment per page, passing its index and image through arguments, and hands them to
 * GuidePagerAdapter. A page-change listener relabels the bottom button and hides the note on the
 * last page. The button itself steps forward and closes the screen from page 3. Each fragment's
 * back and close icons call into the host activity: goBack steps one page back or closes from page
 * 0, and close finishes the activity.
 */
package com.telnolia.videoligg.videodxh;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.all.video.downloader.free.download.R;

import java.util.ArrayList;

public class VideoGuideAct extends AppCompatActivity {
    /**
     * Kept as a field so the click handlers and goBack can read and move the current page.
     */
    private MyViewPager pager;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.video_act_gui);
        final TextView noteView = (TextView) findViewById(R.id.video_note);
        final TextView gotItView = (TextView) findViewById(R.id.video_tv_got_it);
        this.pager = (MyViewPager) findViewById(R.id.video_viewpager_guide);
        this.pager.setEnableScroll(true);
        ((TabLayout) findViewById(R.id.video_tabDots)).setupWithViewPager(this.pager, true);
        ArrayList arrayList = new ArrayList();
        arrayList.add(GuideFragment.newInstance(0, R.drawable.guide_1));
        arrayList.add(GuideFragment.newInstance(1, R.drawable.guide_2));
        arrayList.add(GuideFragment.newInstance(2, R.drawable.guide_3));
        // The fourth page passes 0 as its image; its fragment shows a download tip instead of a
        // numbered title.
        arrayList.add(GuideFragment.newInstance(3, 0));
        this.pager.setAdapter(new GuidePagerAdapter(getSupportFragmentManager(), arrayList));
        // onPageSelected fires only when the page changes, so page 0 keeps whatever labels the
        // layout gives at start.
        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float f, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // the last page hides the note and shows "got it" instead of "next"
                int noteVisibility = View.VISIBLE;
                // Only index 3 passes this test, since the adapter holds four pages.
                if (i > 2) {
                    gotItView.setText(R.string.video_got_it);
                    noteVisibility = View.INVISIBLE;
                } else {
                    gotItView.setText(R.string.video_next);
                }
                noteView.setVisibility(noteVisibility);
            }
        });
        gotItView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Advances one page per tap, and on the last page the same tap closes the guide;
                // indices outside 0 to 3 do nothing.
                switch (VideoGuideAct.this.pager.getCurrentItem()) {
                    case 0:
                        VideoGuideAct.this.pager.setCurrentItem(1);
                        return;
                    case 1:
                        VideoGuideAct.this.pager.setCurrentItem(2);
                        return;
                    case 2:
                        VideoGuideAct.this.pager.setCurrentItem(3);
                        return;
                    case 3:
                        VideoGuideAct.this.finish();
                        return;
                    default:
                        return;
                }
            }
        });
    }

    /**
     * Mirror of the forward button, called from a fragment's back icon: page 3 goes to 2, 2 to 1,
     * 1 to 0, and page 0 finishes the activity.
     */
    public void goBack() {
        switch (this.pager.getCurrentItem()) {
            case 0:
                finish();
                return;
            case 1:
                this.pager.setCurrentItem(0);
                return;
            case 2:
                this.pager.setCurrentItem(1);
                return;
            case 3:
                this.pager.setCurrentItem(2);
                return;
            default:
                return;
        }
    }

    /**
     * Serves a fixed list of fragments, and the page count is the list size, so adding a page to
     * the list in onCreate adds both a page and a dot.
     */
    private class GuidePagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments;

        private GuidePagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> arrayList) {
            super(fragmentManager);
            this.fragments = arrayList;
        }

        @Override
        public int getItemPosition(Object obj) {
            return super.getItemPosition(obj);
        }

        @Override
        public Fragment getItem(int i) {
            // The pager asks only for positions below getCount, so the index stays within the
            // list.
            return this.fragments.get(i);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }
    }

    public static class GuideFragment extends Fragment implements View.OnClickListener {
        /**
         * Index and drawable go into the argument bundle rather than fields, so the values survive
         * when the system recreates the fragment.
         */
        public static GuideFragment newInstance(int i, int i2) {
            GuideFragment guideFragment = new GuideFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("index", i);
            bundle.putInt("drawable", i2);
            guideFragment.setArguments(bundle);
            return guideFragment;
        }

        @Override
        public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
            View inflate = layoutInflater.inflate(R.layout.video_fra_gui, null);
            // Without arguments the bare layout is returned with no labels, images or click
            // handlers set.
            if (getArguments() == null) {
                return inflate;
            }
            int i = getArguments().getInt("index");
            TextView textView = (TextView) inflate.findViewById(R.id.video_number_page);
            ImageView imageView = (ImageView) inflate.findViewById(R.id.video_back_guide);
            imageView.setOnClickListener(this);
            TextView textView2 = (TextView) inflate.findViewById(R.id.video_title_guide);
            String title = getString(R.string.video_go_to_website);
            ImageView imageView2 = (ImageView) inflate.findViewById(R.id.video_finish_guide);
            imageView2.setOnClickListener(this);
            ((ImageView) inflate.findViewById(R.id.video_content_guide)).setImageResource(getArguments().getInt("drawable"));
            LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.video_tip_download);
            // Pages 0 to 2 show their one-based number, e.g. index 1 shows "2", and page 0 also
            // hides the back icon. Page 3 hides the number, clears the title and shows the
            // download tip. Any other index keeps the website title set above.
            switch (i) {
                case 0:
                    imageView.setVisibility(View.GONE);
                    textView.setText(String.valueOf(1));
                    title = getString(R.string.video_go_to_website_help);
                    break;
                case 1:
                    textView.setText(String.valueOf(2));
                    title = getString(R.string.video_play_video);
                    break;
                case 2:
                    textView.setText(String.valueOf(3));
                    title = getString(R.string.video_click_download_button);
                    break;
                case 3:
                    textView.setVisibility(View.GONE);
                    title = "";
                    linearLayout.setVisibility(View.VISIBLE);
                    break;
            }
            textView2.setText(title);
            return inflate;
        }

        @Override
        public void onCreate(Bundle bundle) {
            super.onCreate(bundle);
        }

        @Override
        public void onClick(View view) {
            // goBack is defined on VideoGuideAct, so clicks are ignored when the fragment is
            // detached or hosted by another activity.
            if (getActivity() == null || !(getActivity() instanceof VideoGuideAct)) {
                return;
            }
            switch (view.getId()) {
                case R.id.video_back_guide:
                    ((VideoGuideAct) getActivity()).goBack();
                    return;
                case R.id.video_finish_guide:
                    getActivity().finish();
                    return;
                default:
                    return;
            }
        }
    }
}
