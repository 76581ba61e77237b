/*
 * Walks VideoGuideAct's four-page pager with its one button, which reads "Next" until the last
 * page, where it becomes "Got it", hides the note and closes the guide. goBack moves back one
 * page, and a second instance checks each page's own back and finish buttons.
 */
package com.telnolia.videoligg;

import android.view.View;
import android.widget.TextView;

import com.all.video.downloader.free.download.R;
import com.telnolia.videoligg.videodxh.MyViewPager;
import com.telnolia.videoligg.videodxh.VideoGuideAct;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GuideTest extends AppTestCase {

    @Test
    public void fourPagesNextGotItBackAndClose() {
        VideoGuideAct guide = Robolectric.buildActivity(VideoGuideAct.class).setup().get();
        MyViewPager pager = (MyViewPager) guide.findViewById(R.id.video_viewpager_guide);
        TextView button = (TextView) guide.findViewById(R.id.video_tv_got_it);
        assertEquals(4, pager.getAdapter().getCount());
        // FolderChooserTest.find returns the first view whose text ends with "1", here the first
        // page's number label.
        assertEquals("1", ((TextView) FolderChooserTest.find(pager, "1")).getText().toString());
        for (int page = 1; page < 4; page++) {
            button.performClick();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals("Got it", button.getText().toString());
        assertEquals(View.INVISIBLE, guide.findViewById(R.id.video_note).getVisibility());

        // From the last page, goBack moves to page 2 and restores "Next"; two more clicks reach
        // the last page and then finish.
        guide.goBack();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Next", button.getText().toString());
        button.performClick();
        button.performClick();
        assertTrue(guide.isFinishing());

        VideoGuideAct again = Robolectric.buildActivity(VideoGuideAct.class).setup().get();
        MyViewPager pages = (MyViewPager) again.findViewById(R.id.video_viewpager_guide);
        pages.setCurrentItem(1);
        ((android.view.ViewGroup) pages.getChildAt(1)).findViewById(R.id.video_back_guide).performClick();
        assertEquals(0, pages.getCurrentItem());
        // The first page hides its back button entirely, so there is nothing before page 0 to go
        // to.
        assertEquals(View.GONE, ((android.view.ViewGroup) pages.getChildAt(0)).findViewById(R.id.video_back_guide).getVisibility());
        ((android.view.ViewGroup) pages.getChildAt(0)).findViewById(R.id.video_finish_guide).performClick();
        assertTrue(again.isFinishing());
    }
}
