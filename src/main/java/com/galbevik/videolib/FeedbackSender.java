/*
 * Counts calls in shared preferences and opens RateDialogActivity once, on the call where the
 * count reaches a caller-given threshold. showRateDialogAfter reads and advances the counter
 * stored in RateDialogActivity's preference file under its launch-count key. storeShareAndShowRate
 * first stores share text and flags, then hands off to showRateDialogAfter. enableRatePrompt sets
 * a boolean in a preference file of its own.
 */
package com.galbevik.videolib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class FeedbackSender {
    public static String enableShowRateKey = "PRE_SHARING_ENABLE_SHOW_RATE";
    public static String isShowRateKey = "PRE_SHARING_IS_SHOW_RATE";
    public static String showRateDialogKey = "KEY_SHOW_RATEDIALOG_APPEAR";

    /**
     * Set to the last threshold passed to showRateDialogAfter.
     */
    private static int requiredCount;


    /**
     * Writes the flag under isShowRateKey into a preference file whose name is the same text as
     * enableShowRateKey; commit writes synchronously.
     */
    public static void enableRatePrompt(Context applicationContext) {
        SharedPreferences.Editor edit = applicationContext.getSharedPreferences("PRE_SHARING_ENABLE_SHOW_RATE", Context.MODE_PRIVATE).edit();
        edit.putBoolean(isShowRateKey, true);
        edit.commit();
    }

    public static boolean showRateDialogAfter(Context context, int threshold) {
        requiredCount = threshold;
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(RateDialogActivity.prefsName, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A missing counter counts as 1, so the first call ever sees 1.
        int currentCount = sharedPreferences.getInt(RateDialogActivity.launchCountKey, 1);
        // Example with threshold 3: calls one and two store 2 and 3 and return false, call three
        // stores 4 and opens the dialog, and every later call sees 4 > 3 and returns without
        // writing.
        if (currentCount > threshold) {
            return false;
        }
        if (currentCount == threshold) {
            // Storing threshold + 1 before starting the activity makes the check above stop any
            // second prompt.
            editor.putInt(RateDialogActivity.launchCountKey, threshold + 1);
            editor.commit();
            context.startActivity(new Intent(context, RateDialogActivity.class));
            return true;
        }
        editor.putInt(RateDialogActivity.launchCountKey, currentCount + 1);
        editor.commit();
        return false;
    }

    public static boolean storeShareAndShowRate(Context context, int threshold, String shareSubject, String shareBody) {
        // The preference file is named by shareEnabledKey, and the same text is also the key of
        // the first flag.
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(RateDialogActivity.shareEnabledKey, 0).edit();
        editor.putBoolean(RateDialogActivity.shareEnabledKey, true);
        editor.putBoolean(RateDialogActivity.shareShownKey, false);
        editor.putString(RateDialogActivity.shareSubjectKey, shareSubject);
        editor.putString(RateDialogActivity.shareBodyKey, shareBody);
        editor.commit();
        return FeedbackSender.showRateDialogAfter(context, threshold);
    }
}
