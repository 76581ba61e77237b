/*
 * Tests the no-video dialog of VideoMainAct and its report link against LocalServer, which both
 * serves the page and receives the report, because DownloadConfig's report URL is pointed at it.
 * reportPage runs the steps the two tests share, and each test then checks whether a POST to
 * /report arrived.
 */
package com.telnolia.videoligg;

import android.app.Dialog;
import android.widget.TextView;

import com.all.video.downloader.free.download.R;
import com.telnolia.videoligg.config.DownloadConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * With no video found, the browser's button tells so; the report link reports the page to the
 * report endpoint, unless the site is one the app does not report.
 */
public class NoVideoReportTest extends AppTestCase {

    /**
     * Serves a page at the path, opens it, presses the found-video button, checks the dialog's
     * wording and follows the report link; it returns the latest dialog after that click.
     */
    private static Dialog reportPage(VideoMainAct activity, LocalServer server, String path) throws Exception {
        server.serve(path, "text/html", "<title>No video here</title>");
        BrowseTest.type(activity, server.url(path));
        BrowserHost.loadPage(BrowseTest.webView(activity));
        activity.findViewById(R.id.video_found).performClick();
        // The button was just pressed, so the latest dialog here is taken to be the no-resource
        // one.
        Dialog noResource = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) noResource.findViewById(R.id.video_no_res_tip)).getText().toString().startsWith("Video Downloader found no video"));
        noResource.findViewById(R.id.video_report_to_us).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theReportLinkReportsThePageAndShowsItsSite() throws Exception {
        try (LocalServer server = new LocalServer()) {
            new DownloadConfig(RuntimeEnvironment.getApplication()).setReportUrl(server.url("/report"));
            VideoMainAct activity = Robolectric.buildActivity(VideoMainAct.class).setup().get();
            Dialog report = reportPage(activity, server, "/nothing.html");

            // url("") gives the server's origin with no path, which the report dialog is expected
            // to show as the site.
            String site = server.url("");
            assertEquals(site, ((TextView) report.findViewById(R.id.video_url)).getText().toString());
            // The test waits until the server has logged a request to /report before reading it.
            await(() -> server.requests.stream().anyMatch(r -> r.path.equals("/report")));
            LocalServer.Request sent = server.requests.stream().filter(r -> r.path.equals("/report")).findFirst().get();
            assertEquals("POST", sent.method);
            // Only the start of the body is fixed: form-encoded site, url and app fields in that
            // order, with the space in the app name encoded as "+".
            assertTrue(sent.body.startsWith("site=" + java.net.URLEncoder.encode(site, "UTF-8")
                    + "&url=" + java.net.URLEncoder.encode(server.url("/nothing.html"), "UTF-8") + "&app=Video+Downloader+1.0"));
        }
    }

    @Test
    public void aSiteOnTheListIsNotReported() throws Exception {
        try (LocalServer server = new LocalServer()) {
            new DownloadConfig(RuntimeEnvironment.getApplication()).setReportUrl(server.url("/report"));
            VideoMainAct activity = Robolectric.buildActivity(VideoMainAct.class).setup().get();
            // This path carries a site name from the app's list of sites it does not report,
            // though the page itself still comes from the local server.
            reportPage(activity, server, "/youtube.com/watch");
            // With nothing to wait for, the test sleeps 300 ms of real time and then checks that
            // no /report request came in.
            Thread.sleep(300);
            assertTrue(server.requests.stream().noneMatch(r -> r.path.equals("/report")));
        }
    }
}
