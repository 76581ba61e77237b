/*
 * Calls the WebView's DownloadListener as a page offering a file would, then plays out the storage
 * permission request. When permission is granted, the confirmation dialog shows the file name and
 * size, and its positive button starts a real download from LocalServer into a folder set through
 * DownloadConfig, which VideoDatabase then records. When permission is denied, no dialog appears
 * and DownloadListManager holds no task.
 */
package com.telnolia.videoligg;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.webkit.DownloadListener;
import android.widget.TextView;

import com.telnolia.videoligg.config.DownloadConfig;
import com.telnolia.videoligg.videodxh.database.VideoDatabase;
import com.telnolia.videoligg.videodxh.download.DownloadListManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A file the page offers goes to BrowserDownloadListener: storage permission, then a dialog with
 * its size, then the task.
 */
public class PageDownloadTest extends AppTestCase {
    /**
     * Both storage permissions in the order the listener is expected to request them;
     * assertArrayEquals compares the order too.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void aDownloadThePageOffersAsksForStorageShowsItsSizeAndDownloads() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // 12000 zero bytes is more than one 10000-byte LocalServer chunk, so the transfer
            // arrives in two writes.
            server.serve("/get/movie", "video/mp4", new byte[12000]);
            File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads");
            // Downloads go to a folder inside the app's files directory, which the final checks
            // read back.
            new DownloadConfig(RuntimeEnvironment.getApplication()).setDownloadFolder(folder.getPath());
            BrowserHost.hostDownloadService();
            VideoMainAct activity = Robolectric.buildActivity(VideoMainAct.class).setup().get();
            DownloadListener listener = shadowOf(BrowseTest.webView(activity)).getDownloadListener();
            // The file name comes from the Content-Disposition argument, and 12000 is the content
            // length passed to the listener.
            listener.onDownloadStart(server.url("/get/movie"), "agent", "attachment; filename=\"movie.mp4\"", "video/mp4", 12000);

            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertArrayEquals(STORAGE, request.requestedPermissions);
            // Permissions are granted on the shadow application before the result is delivered, so
            // any later permission check also sees them as granted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
            activity.onRequestPermissionsResult(request.requestCode, STORAGE,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("movie.mp4", shadowOf(dialog).getTitle().toString());
            // The message only has to contain "12", which leaves the size format open.
            assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("12"));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();

            final VideoDatabase database = VideoDatabase.getInstance(activity);
            // The test waits until the database holds one row, then checks its path and that all
            // 12000 bytes were written.
            await(() -> database.getVideos().size() == 1);
            assertEquals(new File(folder, "movie.mp4").getPath(), database.getVideos().get(0).getPath());
            assertEquals(12000, new File(folder, "movie.mp4").length());
        }
    }

    @Test
    public void aDeniedPermissionDownloadsNothing() {
        VideoMainAct activity = Robolectric.buildActivity(VideoMainAct.class).setup().get();
        // Nothing is served at this URL; a null Content-Disposition and a length of -1 describe a
        // file with no name or size.
        shadowOf(BrowseTest.webView(activity)).getDownloadListener()
                .onDownloadStart("http://127.0.0.1:1/file.zip", "agent", null, "application/zip", -1);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Zero tasks means the denial ended the flow before any task was queued.
        assertEquals(0, DownloadListManager.getInstance().getCount());
    }
}
