/*
 * Drives the app end to end under Robolectric: a LocalServer page is typed into VideoMainAct's
 * browser, BrowserHost loads it, the test waits until detection fills VideoCache, opens the sheet
 * by clicking the found counter, taps download and waits for VideoDatabase to record the file. The
 * download folder is set and the download service hosted before the activity is built, and idle()
 * runs after each click so posted fragment and UI work finishes before lookups. A plain video tag
 * leads to the checkbox sheet, a page matching a site extractor to the quality sheet.
 */
package com.telnolia.videoligg;

import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.all.video.downloader.free.download.R;
import com.telnolia.videoligg.cache.VideoCache;
import com.telnolia.videoligg.config.DownloadConfig;
import com.telnolia.videoligg.videodxh.VideoCheckSheet;
import com.telnolia.videoligg.videodxh.VideoListSheet;
import com.telnolia.videoligg.videodxh.database.VideoDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class FindVideosTest extends AppTestCase {

    @Test
    public void aVideoThePageLoadsIsFoundAndDownloadedFromTheCheckboxSheet() throws Exception {
        // A fixed, non-zero fill lets the byte-for-byte comparison at the end catch a truncated or
        // altered download.
        byte[] video = new byte[50000];
        Arrays.fill(video, (byte) 7);
        try (LocalServer server = new LocalServer()) {
            server.serve("/page.html", "text/html", "<title>Clips</title><video src=\"/media/clip.mp4\"></video>")
                    .serve("/media/clip.mp4", "video/mp4", video);
            File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads");
            new DownloadConfig(RuntimeEnvironment.getApplication()).setDownloadFolder(folder.getPath());
            BrowserHost.hostDownloadService();
            VideoMainAct activity = Robolectric.buildActivity(VideoMainAct.class).setup().get();
            BrowseTest.type(activity, server.url("/page.html"));
            BrowserHost.loadPage(BrowseTest.webView(activity));
            final TextView found = (TextView) activity.findViewById(R.id.video_found);
            await(() -> found.getText().toString().endsWith(" 1"));
            // The entry's size is the string form of the served length, so it must equal "50000".
            assertEquals(50000 + "", VideoCache.entries.get(0).size);

            found.performClick();
            idle();
            // The sheet is found by its fragment tag "videos"; without the idle() above the
            // transaction would not have run yet.
            DialogFragment sheet = (DialogFragment) activity.getFragmentManager().findFragmentByTag("videos");
            assertTrue(sheet instanceof VideoCheckSheet);
            ListView list = (ListView) sheet.getView().findViewById(R.id.video_download_list);
            // The row's file name is expected to be the last path segment of the video URL.
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("clip.mp4", ((TextView) row.findViewById(R.id.video_file_name)).getText().toString());
            sheet.getView().findViewById(R.id.video_download).performClick();
            idle();

            final VideoDatabase database = VideoDatabase.getInstance(activity);
            // Completion is observed through the database, since the download runs in the hosted
            // service, not on this thread.
            await(() -> database.getVideos().size() == 1);
            // the checkbox sheet gives each file a time suffix
            File file = new File(database.getVideos().get(0).getPath());
            // The saved name keeps base name and extension with digits between, e.g.
            // "clip1234.mp4".
            assertTrue(file.getName().matches("clip\\d+\\.mp4"));
            assertEquals(folder, file.getParentFile());
            assertArrayEquals(video, Files.readAllBytes(file.toPath()));
        }
    }

    @Test
    public void qualitiesASiteExtractorFindsAreDownloadedFromTheQualitySheet() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // The script src contains the site's metadata path, which the test expects to trigger
            // the site extractor on the JSON served there.
            server.serve("/page.html", "text/html", "<title>Clip page</title><script src=\"/dailymotion.com/player/metadata/video/x7abc\"></script>")
                    .serve("/dailymotion.com/player/metadata/video/x7abc", "application/json",
                            "{\"title\":\"My clip\",\"qualities\":{\"380\":[{\"type\":\"video/mp4\",\"url\":\"" + server.url("/v380.mp4")
                                    + "\"}],\"720\":[{\"type\":\"application/x-mpegURL\",\"url\":\"" + server.url("/v.m3u8")
                                    + "\"},{\"type\":\"video/mp4\",\"url\":\"" + server.url("/v720.mp4") + "\"}]}}")
                    .serve("/v380.mp4", "video/mp4", new byte[3000])
                    .serve("/v720.mp4", "video/mp4", new byte[7000]);
            new DownloadConfig(RuntimeEnvironment.getApplication()).setDownloadFolder(
                    new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads").getPath());
            BrowserHost.hostDownloadService();
            VideoMainAct activity = Robolectric.buildActivity(VideoMainAct.class).setup().get();
            BrowseTest.type(activity, server.url("/page.html"));
            BrowserHost.loadPage(BrowseTest.webView(activity));
            // Exactly two entries are expected, so the HLS rendition at 720 is not cached; sizes
            // are waited for too because they must match the served lengths 7000 and 3000.
            await(() -> VideoCache.entries.size() == 2 && "7000".equals(entry("720").size) && "3000".equals(entry("380").size));

            activity.findViewById(R.id.video_found).performClick();
            idle();
            DialogFragment sheet = (DialogFragment) activity.getFragmentManager().findFragmentByTag("videos");
            assertTrue(sheet instanceof VideoListSheet);
            assertEquals("My clip", ((TextView) sheet.getView().findViewById(R.id.video_name_chunk)).getText().toString());
            ListView list = (ListView) sheet.getView().findViewById(R.id.video_download_list);
            View first = list.getAdapter().getView(0, null, list);
            // The 720 entry is listed first although the JSON lists 380 first, and 7000 bytes show
            // as "7.0 kB", i.e. 1000-byte units.
            assertEquals("720p", ((TextView) first.findViewById(R.id.video_file_name)).getText().toString());
            assertEquals("7.0 kB", ((TextView) first.findViewById(R.id.video_size)).getText().toString());
            first.findViewById(R.id.video_download).performClick();
            idle();
            assertTrue(ShadowToast.showedToast("Download started"));
            // the hint animation brings the hint to the front as it starts
            View hint = activity.findViewById(R.id.video_hint);
            ViewGroup frame = (ViewGroup) hint.getParent();
            // Being the last child of its parent puts the hint on top in drawing order.
            assertSame(hint, frame.getChildAt(frame.getChildCount() - 1));

            final VideoDatabase database = VideoDatabase.getInstance(activity);
            await(() -> database.getVideos().size() == 1);
            // The name is title, "_", quality and extension, with no time suffix, unlike the
            // checkbox sheet.
            assertEquals("My clip_720.mp4", database.getVideos().get(0).getName());
            assertEquals(7000, new File(database.getVideos().get(0).getPath()).length());
            // Reopening the sheet after the download must mark the same row as already downloaded
            // and offer re-download.
            activity.findViewById(R.id.video_found).performClick();
            idle();
            sheet = (DialogFragment) activity.getFragmentManager().findFragmentByTag("videos");
            list = (ListView) sheet.getView().findViewById(R.id.video_download_list);
            first = list.getAdapter().getView(0, null, list);
            assertEquals("Already in your downloads", ((TextView) first.findViewById(R.id.video_size)).getText().toString());
            assertEquals(View.VISIBLE, first.findViewById(R.id.video_re_download).getVisibility());
        }
    }

    /**
     * Linear scan of the shared cache; a blank CacheEntry instead of null lets the await lambda
     * read size before the entry exists.
     */
    private static VideoCache.CacheEntry entry(String quality) {
        for (VideoCache.CacheEntry entry : VideoCache.entries) {
            if (quality.equals(entry.quality)) {
                return entry;
            }
        }
        return new VideoCache.CacheEntry();
    }
}
