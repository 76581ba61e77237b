package com.telnolia.videoligg;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        ActivityController<VideoMainAct> controller = Robolectric.buildActivity(VideoMainAct.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(controller.get());
    }
}
