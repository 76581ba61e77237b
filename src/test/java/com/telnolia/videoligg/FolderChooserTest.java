/*
 * Builds a folder tree on Robolectric's external storage before each test, saves Music as the
 * download folder, then drives VideoFolAct by tapping tree rows located by their text. The tests
 * expect hidden folders to be left out, the OK button to enable only for a folder other than the
 * saved one, the chosen folder to be written to DownloadConfig, the app's own external folder to
 * appear as an SD card, and expanded rows to survive recreation. find is package-visible and also
 * used by GuideTest.
 */
package com.telnolia.videoligg;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.all.video.downloader.free.download.R;
import com.telnolia.videoligg.cache.VideoFileUtils;
import com.telnolia.videoligg.config.DownloadConfig;
import com.telnolia.videoligg.constants.FolderConstants;
import com.telnolia.videoligg.videodxh.videofolr.VideoFolAct;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The folder chooser on a storage with the folders Movies (with Clips in it), Music and a hidden
 * one.
 */
public class FolderChooserTest extends AppTestCase {
    private File storage;
    private DownloadConfig config;

    @Before
    public void storageFolders() {
        storage = Environment.getExternalStorageDirectory();
        new File(storage, "Movies/Clips").mkdirs();
        new File(storage, "Music").mkdirs();
        new File(storage, ".hidden").mkdirs();
        // Tests read this same config afterwards to see what the chooser saved.
        config = new DownloadConfig(RuntimeEnvironment.getApplication());
        config.setDownloadFolder(new File(storage, "Music").getPath());
    }

    /**
     * Depth-first search that checks a view before its children and returns the first TextView
     * whose text ends with the given text, or null; matching the end lets "free )" find a storage
     * root row.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().endsWith(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps a folder of the tree: the first view around its name that takes the tap.
     */
    private static void tap(VideoFolAct chooser, String name) {
        // The name's TextView may not take clicks itself, so the loop climbs ancestors until
        // performClick returns true; a name not shown makes find return null and this line throw
        // NullPointerException.
        View view = find(chooser.findViewById(R.id.video_container), name);
        while (!view.performClick()) {
            view = (View) view.getParent();
        }
        // Runs posted work so the tree has updated before the next lookup.
        idle();
    }

    private static String text(VideoFolAct chooser, int id) {
        return ((TextView) chooser.findViewById(id)).getText().toString();
    }

    @Test
    public void itShowsTheStorageTreeAndSavesAChangedFolder() {
        VideoFolAct chooser = Robolectric.buildActivity(VideoFolAct.class).setup().get();
        View container = chooser.findViewById(R.id.video_container);
        assertTrue(((TextView) find(container, "free )")).getText().toString().contains("Internal storage (1.9 GB free )"));
        assertTrue(text(chooser, R.id.video_note_location).startsWith("[" + storage.getPath() + "] Files saved here stay on this phone."));
        View ok = chooser.findViewById(R.id.video_btn_ok_folder);
        // Nothing has been chosen yet, so OK starts disabled.
        assertFalse(ok.isEnabled());

        // Tapping the storage root expands it: Movies appears, ".hidden" must not.
        tap(chooser, "free )");
        assertTrue(find(container, "Movies") != null);
        assertNull(find(container, ".hidden"));
        tap(chooser, "Music");
        assertEquals(new File(storage, "Music").getPath(), text(chooser, R.id.video_status_bar));
        // Music is already the saved folder, so selecting it shows its path but leaves OK
        // disabled.
        assertFalse(ok.isEnabled());
        tap(chooser, "Movies");
        tap(chooser, "Clips");
        // Clips differs from the saved folder, which enables OK.
        assertTrue(ok.isEnabled());
        ok.performClick();
        assertEquals(new File(storage, "Movies/Clips").getPath(), config.getDownloadFolder());
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void theAppsOwnFolderOnAnotherStorageIsTheSdCardWithItsNote() {
        // the host keeps the app's external files apart from the primary storage, as an SD card
        String sdCard = VideoFileUtils.externalStoragePath;
        assertTrue(sdCard.endsWith("/Android/data/com.all.video.downloader.free.download"));
        VideoFolAct chooser = Robolectric.buildActivity(VideoFolAct.class).setup().get();
        tap(chooser, "SD card (1.9 GB free )");
        assertEquals(sdCard, text(chooser, R.id.video_status_bar));
        // The note shows the path cut just before the package name segment.
        assertEquals("[" + sdCard.substring(0, sdCard.indexOf("com.all.video")) + "] Files saved here are removed with the app.",
                text(chooser, R.id.video_note_location));
    }

    @Test
    public void theDefaultFolderAndTheTreeStateAcrossARestart() {
        ActivityController<VideoFolAct> controller = Robolectric.buildActivity(VideoFolAct.class).setup();
        tap(controller.get(), "free )");
        tap(controller.get(), "Movies");
        // recreate destroys and rebuilds the activity; Clips being shown proves the expanded
        // Movies row was restored.
        controller.recreate();
        assertTrue(find(controller.get().findViewById(R.id.video_container), "Clips").isShown());

        controller.get().findViewById(R.id.video_btn_defaul_folder).performClick();
        // The default button writes FolderConstants.DEFAULT_FOLDER and closes the chooser.
        assertEquals(FolderConstants.DEFAULT_FOLDER, config.getDownloadFolder());
        assertTrue(controller.get().isFinishing());
    }
}
