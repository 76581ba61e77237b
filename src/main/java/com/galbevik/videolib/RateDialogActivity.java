/*
 * Shows a rating prompt with three buttons and closes itself after any of them is pressed.
 * onCreate fills in the app name and the button texts from VideoLibResources and sends all three
 * clicks to onClick, which branches on the view id. Rate opens the app's store page. Later writes
 * the launch count back to 1 in the rate_dialog preferences. The dislike button opens a mail
 * chooser, but only when the share settings enable it.
 */
package com.galbevik.videolib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Asks the user to rate the app: rate opens its store page, later asks again after as many
 * launches as before, and "not really" offers to mail what went wrong.
 */
public class RateDialogActivity extends Activity implements View.OnClickListener {
    /**
     * Name of the preferences file that holds the launch count. The key constants are public, so
     * code that shows this dialog can read and write the same entries.
     */
    public static final String prefsName = "rate_dialog";
    public static final String launchCountKey = "launch_count";
    public static final String shareEnabledKey = "share_enabled";
    public static final String shareShownKey = "share_shown";
    public static final String shareSubjectKey = "share_subject";
    public static final String shareBodyKey = "share_body";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(VideoLibResources.LayoutIds.rate_dialog_activity_high_score);
        // The label comes from the package manager, so the title shows the app's displayed name
        // rather than a fixed string.
        CharSequence appName = getApplicationInfo().loadLabel(getPackageManager());
        ((TextView) findViewById(VideoLibResources.ViewIds.tv_app_name))
                .setText(getString(VideoLibResources.StringIds.dialog_rate_title3, appName));
        ((TextView) findViewById(VideoLibResources.ViewIds.tv_vote)).setText(VideoLibResources.StringIds.common_give_5_start_prompt3);
        ((TextView) findViewById(VideoLibResources.ViewIds.btn_rate)).setText(VideoLibResources.StringIds.dialog_rate_fivestar3);
        ((TextView) findViewById(VideoLibResources.ViewIds.btn_later)).setText(VideoLibResources.StringIds.dialog_rate_nothanks3);
        ((TextView) findViewById(VideoLibResources.ViewIds.btn_cancel)).setText(VideoLibResources.StringIds.rate_dislike3);
        // All three buttons share this activity as their listener, and onClick tells them apart by
        // view id. A new button therefore needs a listener here and a branch there.
        findViewById(VideoLibResources.ViewIds.btn_rate).setOnClickListener(this);
        findViewById(VideoLibResources.ViewIds.btn_later).setOnClickListener(this);
        findViewById(VideoLibResources.ViewIds.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == VideoLibResources.ViewIds.btn_rate) {
            try {
                // The market scheme opens the store app directly. On a device with no app for that
                // scheme, ActivityNotFoundException is thrown and the web page for the same
                // package id is opened instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        } else if (id == VideoLibResources.ViewIds.btn_later) {
            // the count starts again, so the prompt comes back after the same number of launches
            getSharedPreferences(prefsName, 0).edit().putInt(launchCountKey, 1).commit();
        } else if (id == VideoLibResources.ViewIds.btn_cancel) {
            // These settings are read from a preferences file named by shareEnabledKey, separate
            // from prefsName. When the enabled flag is absent it counts as false, and the button
            // then only closes the dialog.
            SharedPreferences share = getSharedPreferences(shareEnabledKey, 0);
            if (share.getBoolean(shareEnabledKey, false)) {
                // The shown flag is written synchronously with commit before the mail screen is
                // started.
                share.edit().putBoolean(shareShownKey, true).commit();
                // The mailto address is the string stored under shareSubjectKey, and the subject
                // is the one stored under shareBodyKey. The body is the app's fixed dislike text.
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + share.getString(shareSubjectKey, "")));
                mail.putExtra(Intent.EXTRA_SUBJECT, share.getString(shareBodyKey, ""));
                mail.putExtra(Intent.EXTRA_TEXT, getString(VideoLibResources.StringIds.dialog_rate_dislike3));
                try {
                    // If starting the chooser throws ActivityNotFoundException, a short toast is
                    // shown instead and the dialog still closes.
                    startActivity(Intent.createChooser(mail, getString(VideoLibResources.StringIds.title_fb_mail3)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, VideoLibResources.StringIds.no_email_client_toast3, Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Runs after every branch, including an unknown id, so any click closes this activity,
        // even after starting the store or mail screen.
        finish();
    }
}
