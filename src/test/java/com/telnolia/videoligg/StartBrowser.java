/*
 * Runs the whole app as a command rather than a check, with no assertions. Host setup and the
 * report setting come first, because they must be in place before the activity is built. The
 * address is then typed and submitted with Go, and BrowserHost.loadPage is handed the WebView.
 * Only after waiting is the decor view drawn into a PNG and the title and address read back.
 */
package com.telnolia.videoligg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.all.video.downloader.free.download.R;
import com.telnolia.videoligg.config.DownloadConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the app in Robolectric, opens the URL given as start.url (else the
 * homepage), saves a screenshot to start.shot and prints the title and the URL shown. start.report
 * points the report endpoint setting at a receiver.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartBrowser {

    @Test
    public void start() throws Exception {
        BrowserHost.hostPhone();
        BrowserHost.hostDownloadService();
        String report = System.getProperty("start.report");
        if (report != null) {
            new DownloadConfig(RuntimeEnvironment.getApplication()).setReportUrl(report);
        }
        VideoMainAct activity = Robolectric.buildActivity(VideoMainAct.class).setup().get();
        // Runs one second of main-looper time, so start-up work posted by the activity finishes
        // before an address is typed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String url = System.getProperty("start.url", "");
        // An empty or missing start.url leaves the activity on the page it opened first.
        if (!url.isEmpty()) {
            EditText addressBar = (EditText) activity.findViewById(R.id.video_address_bar);
            addressBar.setText(url);
            // Submits through the same editor-action path as pressing Go on the keyboard.
            addressBar.onEditorAction(EditorInfo.IME_ACTION_GO);
        }
        // The first child of video_web_container is taken as the page's WebView.
        WebView webView = (WebView) ((FrameLayout) activity.findViewById(R.id.video_web_container)).getChildAt(0);
        BrowserHost.loadPage(webView);
        // Sleeps two seconds of wall time for work on other threads, then runs one more second of
        // looper time so their results reach the views.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes draw put
        // real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Without start.shot the PNG goes to target/start.png, relative to the working directory.
        // The quality of 100 is ignored for PNG, which is lossless.
        String shot = System.getProperty("start.shot", "target/start.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.video_page_title)).getText());
        System.out.println("URL: " + ((EditText) activity.findViewById(R.id.video_address_bar)).getText());
        System.out.println("Screenshot: " + shot);
    }
}
