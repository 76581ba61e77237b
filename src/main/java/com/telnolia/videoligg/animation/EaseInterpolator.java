package com.telnolia.videoligg.animation;

import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.animation.Interpolator;

/**
 * Easing interpolator for specifying cubic-bezier(.25, .1, .25, 1) units. Similar to the one used
 * in CSS transitions.
 */
public class EaseInterpolator implements Interpolator {

    /**
     * Shared by all instances; the curve runs from (0,0) to (1,1) with control points (0.25, 0.1)
     * and (0.25, 1).
     */
    private static final Interpolator interpolator = PathInterpolatorCompat.create(.25f, .1f, .25f, 1.0f);

    @Override
    public float getInterpolation(float input) {
        return interpolator.getInterpolation(input);
    }

}
