/*
 * Private-browsing variant of the browser screen: it reports isIncognito as true, records no
 * history, inflates its own options menu and applies the incognito cookie setting. Closing it
 * first closes the drawers, then the browser.
 */
package com.telnolia.videoligg;

import android.content.Intent;
import android.os.Build;
import android.view.Menu;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.telnolia.videoligg.telnolia.videoacty.VideoBroAct;

public class VideoIncAct extends VideoBroAct {

    @Override
    public void closeActivity() {
        // closeBrowser is handed to closeDrawers as the action to run, so the browser closes only
        // after the drawers.
        closeDrawers(new Runnable() {
            @Override
            public void run() {
                closeBrowser();
            }
        });
    }

    @Override
    public void updateHistory(String url, String userAgent) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.all.video.downloader.free.download.R.menu.video_incog, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public com.anthonycr.bonsai.Completable updateCookiePreference() {
        // Nothing happens until the Completable is subscribed; the cookie setting is applied
        // during that subscription.
        return com.anthonycr.bonsai.Completable.create(new com.anthonycr.bonsai.CompletableAction() {
            @Override
            public void onSubscribe(com.anthonycr.bonsai.CompletableSubscriber emitter) {
                CookieManager manager = CookieManager.getInstance();
                // Before Lollipop, CookieSyncManager must be created before CookieManager is used.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CookieSyncManager.createInstance(VideoIncAct.this);
                }
                // Reads the incognito cookie preference, not the normal one, so the two modes keep
                // separate cookie choices.
                manager.setAcceptCookie(userPreferences.getIncognitoCookiesEnabled());
                emitter.onComplete();
            }
        });
    }

    @Override
    public boolean isIncognito() {
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
