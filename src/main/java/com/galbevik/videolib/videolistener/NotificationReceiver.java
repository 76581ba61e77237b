/*
 * A broadcast receiver whose onReceive is empty, so every broadcast delivered to it is accepted
 * and ignored.
 */
package com.galbevik.videolib.videolistener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
    }
}
