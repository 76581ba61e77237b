package com.telnolia.videoligg.cache;

import android.widget.LinearLayout;

import com.facebook.ads.AdView;

/**
 * Static helpers only; the private constructor keeps it from being instantiated.
 */
public final class AdHelper {

    private AdHelper() {
    }

    /**
     * Puts a banner of the ad network for the placement into the container and loads it.
     */
    public static void showFbBannerAd(LinearLayout container, String placementId) {
        AdView adView = new AdView(container.getContext(), placementId);
        container.addView(adView);
        adView.loadAd();
    }
}
