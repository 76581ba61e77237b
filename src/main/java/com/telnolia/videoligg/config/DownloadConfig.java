/*
 * Wraps the private preferences file named settings with typed getters and setters for download,
 * browsing, search, playback and reporting options. Each key constant is read by one getter and,
 * where one exists, written by its setter. Getters return the default when a key was never
 * written. IssueReporter reads the report URL through a new instance on each report.
 */
package com.telnolia.videoligg.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.telnolia.videoligg.constants.FolderConstants;

/**
 * The user's settings, kept in SharedPreferences; each getter has a default that lets a fresh
 * install work.
 */
public class DownloadConfig {
    /**
     * These are the key names as stored in the file; renaming one loses the value saved under the
     * old name.
     */
    private static final String DOWNLOAD_FOLDER = "download_folder";
    private static final String WIFI_ONLY = "download_wifi_only";
    private static final String HOMEPAGE = "homepage";
    private static final String AD_BLOCK = "ad_block";
    private static final String SAVE_PASSWORDS = "save_passwords";
    private static final String SEARCH_CHOICE = "search_choice";
    private static final String SEARCH_URL = "search_url";
    private static final String COOKIES = "cookies";
    private static final String INCOGNITO_COOKIES = "incognito_cookies";
    private static final String DIAGNOSTICS = "diagnostics";
    private static final String REPEAT_MODE = "repeat_mode";
    private static final String SAVED_TABS = "saved_tabs";
    private static final String REPORT_URL = "report_url";

    private final SharedPreferences preferences;

    public DownloadConfig(Context context) {
        // Every instance opens the same named file, so values written through one instance are
        // seen by the others.
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public String getDownloadFolder() {
        return preferences.getString(DOWNLOAD_FOLDER, FolderConstants.DEFAULT_FOLDER);
    }

    public void setDownloadFolder(String folder) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called next already sees the new folder.
        preferences.edit().putString(DOWNLOAD_FOLDER, folder).apply();
    }

    public boolean isDownloadWifiOnly() {
        return preferences.getBoolean(WIFI_ONLY, false);
    }

    public void setDownloadWifiOnly(boolean wifiOnly) {
        preferences.edit().putBoolean(WIFI_ONLY, wifiOnly).apply();
    }

    public String getHomepage() {
        return preferences.getString(HOMEPAGE, "about:home");
    }

    public void setHomepage(String homepage) {
        preferences.edit().putString(HOMEPAGE, homepage).apply();
    }

    public boolean isAdBlockEnabled() {
        return preferences.getBoolean(AD_BLOCK, false);
    }

    public void setAdBlockEnabled(boolean enabled) {
        preferences.edit().putBoolean(AD_BLOCK, enabled).apply();
    }

    public boolean isSavePasswordsEnabled() {
        // Password saving defaults to on. Ad blocking and Wi-Fi-only downloads default to off.
        return preferences.getBoolean(SAVE_PASSWORDS, true);
    }

    public void setSavePasswordsEnabled(boolean enabled) {
        preferences.edit().putBoolean(SAVE_PASSWORDS, enabled).apply();
    }

    public int getSearchChoice() {
        return preferences.getInt(SEARCH_CHOICE, 0);
    }

    public void setSearchChoice(int choice) {
        preferences.edit().putInt(SEARCH_CHOICE, choice).apply();
    }

    public String getSearchUrl() {
        return preferences.getString(SEARCH_URL, "https://www.google.com/search?q=");
    }

    public void setSearchUrl(String url) {
        preferences.edit().putString(SEARCH_URL, url).apply();
    }

    public boolean getCookiesEnabled() {
        return preferences.getBoolean(COOKIES, true);
    }

    public boolean getIncognitoCookiesEnabled() {
        return preferences.getBoolean(INCOGNITO_COOKIES, false);
    }

    public boolean isDiagnosticsEnabled() {
        return preferences.getBoolean(DIAGNOSTICS, false);
    }

    /**
     * 0 in order, 1 shuffle, 2 repeat one, 3 loop.
     */
    public int getRepeatMode() {
        // With no stored value the mode is 0, in order.
        return preferences.getInt(REPEAT_MODE, 0);
    }

    public void setRepeatMode(int mode) {
        preferences.edit().putInt(REPEAT_MODE, mode).apply();
    }

    /**
     * A fixed value that is not stored, so no setting changes it.
     */
    public int getProgressCallbackCount() {
        return 100;
    }

    /**
     * The URLs of the open tabs, one a line.
     */
    public String getSavedTabs() {
        // Two open tabs are stored as their URLs joined by a line break. Before any tabs are
        // saved, the getter returns an empty string.
        return preferences.getString(SAVED_TABS, "");
    }

    public void setSavedTabs(String tabs) {
        preferences.edit().putString(SAVED_TABS, tabs).apply();
    }

    /**
     * Where IssueReporter sends a page with no video found; empty sends nothing.
     */
    public String getReportUrl() {
        return preferences.getString(REPORT_URL, "");
    }

    /**
     * Takes effect on the next report, since IssueReporter reads this setting on each call.
     */
    public void setReportUrl(String url) {
        preferences.edit().putString(REPORT_URL, url).apply();
    }
}
