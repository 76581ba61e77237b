package com.telnolia.videoligg.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * Frees what the framework keeps of an activity after it is destroyed.
 */
public final class MemoryLeakUtils {

    private MemoryLeakUtils() {
    }

    /**
     * The input method manager keeps the last focused views; those of the destroyed activity are
     * dropped. Fields the platform does not have are skipped.
     */
    public static void cleanUp(Activity activity, Application application) {
        // The manager is looked up through the application, not through the destroyed activity.
        InputMethodManager manager = (InputMethodManager) application.getSystemService(Context.INPUT_METHOD_SERVICE);
        // These are private platform fields. A name the running platform lacks throws
        // NoSuchFieldException, and the catch below swallows it.
        for (String name : new String[]{"mCurRootView", "mServedView", "mNextServedView"}) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                // Needed because the fields are private. If the platform refuses access, the
                // exception is also caught and that field is skipped.
                field.setAccessible(true);
                Object value = field.get(manager);
                // A view is cleared only when its context is this exact activity. Views of other
                // activities stay put, and so do views whose context is a wrapper around the
                // activity.
                if (value instanceof View && ((View) value).getContext() == activity) {
                    field.set(manager, null);
                }
            } catch (Exception ignored) {
                // not on this platform
            }
        }
    }

    /**
     * Lifecycle callbacks that do nothing, to override only the ones needed.
     */
    public abstract static class LifecycleAdapter implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
