/*
 * Holds feature switches as boolean constants, each parsed from a literal string, for other code
 * to branch on.
 */
package com.telnolia.videoligg;

public final class AppConfig {
    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case, so any other text
     * gives false.
     */
    public static final boolean featureFlagA = Boolean.parseBoolean("false");
    public static final boolean featureFlagB = Boolean.parseBoolean("false");
    public static final boolean featureFlagC = Boolean.parseBoolean("true");
    public static final boolean featureFlagD = Boolean.parseBoolean("false");
    public static final boolean featureFlagE = Boolean.parseBoolean("true");
    public static final boolean useExternalPlayer = Boolean.parseBoolean("false");
    public static final boolean showDownload2x = Boolean.parseBoolean("false");
    public static final boolean fastDownloadEnabled = Boolean.parseBoolean("true");
    public static final boolean reportEnabled = Boolean.parseBoolean("true");
    /**
     * VideoMainAct.loadAd shows a banner only when this is true.
     */
    public static final boolean showAds = Boolean.parseBoolean("true");
    public static final boolean isDarkTheme = Boolean.parseBoolean("false");
}
