/*
 * Main browser screen: it reports isIncognito as false, records history, saves open tabs on pause
 * and applies the normal cookie preference. Ctrl+Shift+P opens VideoIncAct, and closing moves the
 * task to the background after cleanup. loadAd lets other screens place a banner in a container
 * when AppConfig.showAds is true.
 */
package com.telnolia.videoligg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.support.v7.view.menu.MenuBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;

import com.telnolia.videoligg.cache.AdHelper;
import com.telnolia.videoligg.telnolia.videoacty.VideoBroAct;

import java.util.Locale;

public class VideoMainAct extends VideoBroAct {

    /**
     * The ad placement of the banner the video sheets show.
     */
    public static String commonAd = "video_sheet_banner";

    /**
     * Does nothing when AppConfig.showAds is false, so the container stays as it is.
     */
    public static void loadAd(LinearLayout container, String placementId) {
        if (AppConfig.showAds) {
            AdHelper.showFbBannerAd(container, placementId);
        }
    }

    @Override
    public void closeActivity() {
        closeDrawers(new Runnable() {
            @Override
            public void run() {
                // Cleanup runs first, then moveTaskToBack(true) sends the whole task to the
                // background rather than finishing the activity.
                performExitCleanUp();
                moveTaskToBack(true);
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Matching only ACTION_DOWN opens the incognito screen once per press instead of again on
        // key up; returning true keeps the keystroke from reaching other views.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.isCtrlPressed()) && (event.getKeyCode() == KeyEvent.KEYCODE_P) && (event.isShiftPressed())) {
            startActivity(new Intent(this, VideoIncAct.class));
            overridePendingTransition(com.all.video.downloader.free.download.R.anim.slide_up_in, com.all.video.downloader.free.download.R.anim.fade_out_scale);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void updateHistory(String url, final String userAgent) {
        addItemToHistory(url, userAgent);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        if ((menu instanceof MenuBuilder)) {
            // Menu icons are turned on only from API 17 and only in left-to-right locales;
            // MenuBuilder is restricted API, hence the lint suppression.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR)) {
                ((MenuBuilder) menu).setOptionalIconsVisible(true);
            }
        }
        getMenuInflater().inflate(com.all.video.downloader.free.download.R.menu.video_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean isIncognito() {
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A panic intent clears data and returns, so it reaches neither handleNewIntent nor super.
        if (isPanicTrigger(intent)) {
            panicClean();
            return;
        }
        handleNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public com.anthonycr.bonsai.Completable updateCookiePreference() {
        return com.anthonycr.bonsai.Completable.create(new com.anthonycr.bonsai.CompletableAction() {
            @Override
            public void onSubscribe(com.anthonycr.bonsai.CompletableSubscriber emitter) {
                CookieManager manager = CookieManager.getInstance();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CookieSyncManager.createInstance(VideoMainAct.this);
                }
                // Uses the normal cookie preference, unlike the incognito screen.
                manager.setAcceptCookie(userPreferences.getCookiesEnabled());
                emitter.onComplete();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tabs are saved each time the screen leaves the foreground, after the base class has
        // paused.
        saveOpenTabs();
    }
}
