package com.telnolia.videoligg;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's toast: as on a phone for the app's target SDK, a text toast has a view whose text
 * is android.R.id.message, which the app restyles. Robolectric's own toast has no view.
 */
@Implements(Toast.class)
public class HostToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        // The same text goes on the toast and on its message view, so a test reading either one
        // sees the same string.
        toast.setText(text);
        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        message.setText(text);
        FrameLayout view = new FrameLayout(context);
        view.addView(message);
        // The view gives the app a message TextView to restyle, as a real toast on a phone would.
        toast.setView(view);
        return toast;
    }
}
