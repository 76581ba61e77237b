package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * Plain stand-in for the ad network's banner view: the ad network is not rebuilt, so the banner
 * takes no space and loads nothing.
 */
public class AdView extends View {
    private final String placementId;

    public AdView(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
        setVisibility(GONE);
    }

    public void loadAd() {
    }
}
