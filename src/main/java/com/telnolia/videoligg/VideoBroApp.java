/*
 * Sets up process-wide services when the app starts and exposes the running instance and its
 * dependency graph through static accessors. onCreate records the instance, sets the downloader's
 * foreground notification, builds the Dagger component and injects its own fields. It then moves
 * old bookmarks on a worker thread, adds an activity cleanup hook, finds the storage path and
 * starts loading the video list. getInstance, getContext and getAppComponent give usable results
 * only after onCreate has run.
 */
package com.telnolia.videoligg;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.webkit.WebView;

import com.anthonycr.bonsai.Schedulers;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.ForegroundServiceConfig;
import com.telnolia.videoligg.data.Bookmark;
import com.telnolia.videoligg.data.bookmark.BookmarkRepository;
import com.telnolia.videoligg.data.bookmark.legacy.OldBookmarkReader;
import com.telnolia.videoligg.di.AppComponent;
import com.telnolia.videoligg.module.AppModule;
import com.telnolia.videoligg.di.DaggerAppComponent;
import com.telnolia.videoligg.config.DownloadConfig;
import com.telnolia.videoligg.utils.BookmarkUtils;
import com.telnolia.videoligg.utils.MemoryLeakUtils;
import com.telnolia.videoligg.cache.ThumbnailLoader;
import com.telnolia.videoligg.videodxh.VideoFilesAct;
import com.telnolia.videoligg.videodxh.database.LoadVideosTask;
import com.telnolia.videoligg.cache.VideoFileUtils;
import com.telnolia.videoligg.videodxh.notification.DownloadNotificationListener;

import java.util.List;

public class VideoBroApp extends Application {

    /**
     * Set in onCreate; getContext dereferences it, so calling getContext before then throws
     * NullPointerException.
     */
    private static VideoBroApp instance;

    /**
     * Built once in onCreate and read through getAppComponent, which checks it is set.
     */
    private static AppComponent appComponent;

    DownloadConfig userPreferences;
    BookmarkRepository bookmarkRepository;

    public g.a.a.a_2 refWatcher;

    public final ThumbnailLoader thumbnailLoader = new ThumbnailLoader();

    public static boolean isDebugBuild() {
        return true;
    }

    public static VideoBroApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    /**
     * The downloads screen registers here to be given its settings.
     */
    public void registerActivity(VideoFilesAct activity) {
        // Fills the activity's injected fields from the shared component, so it must be called
        // after onCreate.
        getAppComponent().inject(activity);
    }

    public static void copyToClipboard(Context context, String string) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
        ClipData url = ClipData.newPlainText("URL", string);
        // The clip carries the plain text under the label "URL", replacing whatever the clipboard
        // held.
        clipboardManager.setPrimaryClip(url);
    }

    static {
        // Enables loading vector drawables from resources only on KitKat and older.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // load on older platforms.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first so later setup and the static accessors can already reach the instance.
        instance = this;

        /** config download */
        Notification notification;
        // From Oreo on a bare Notification is passed; below it, a minimum-priority one with a
        // transparent icon keeps the downloader's foreground notification unobtrusive.
        if (Build.VERSION.SDK_INT >= Build
                .VERSION_CODES.O) {
            notification = new Notification();
        } else {
            notification = new NotificationCompat.Builder(this,DownloadNotificationListener.notificationChannelId)
                            .setPriority(Notification.PRIORITY_MIN)
                            .setSmallIcon(android.R.color.transparent, 0)
                            .build();
        }

        ForegroundServiceConfig config = new ForegroundServiceConfig.Builder()
                .notification(notification)
                .build();
        // FileDownloader expects this setup from Application.onCreate, with the notification
        // config attached before commit.
        FileDownloader.setupOnApplicationOnCreate(this).foregroundServiceConfig(config).commit();


        appComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
        // Injection fills userPreferences and bookmarkRepository, which the worker task and the
        // check below read, so it must come before them.
        appComponent.inject(this);

        VideoBroApp self = this;
        // The bookmark work runs off the main thread.
        Schedulers.worker().execute(new Runnable() {
            @Override
            public void run() {
                List<Bookmark> olderBookmarks = OldBookmarkReader.readBookmarks(self);
                // Bookmarks from the old store are added to the repository on the io scheduler;
                // with none found, the repository sets up its default bookmarks instead.
                if (!olderBookmarks.isEmpty()) {
                    bookmarkRepository.addBookmarkList(olderBookmarks).subscribeOn(Schedulers.io()).subscribe();
                } else {
                    bookmarkRepository.initializeBookmarks();
                }
            }
        });

        if (userPreferences.isDiagnosticsEnabled() && !isDebugBuild()) {
            com.a.a.a_2.a(this);
        }

        if (!isDebugBuild() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // After each activity is destroyed, MemoryLeakUtils.cleanUp gets that activity and this
        // application.
        registerActivityLifecycleCallbacks(new MemoryLeakUtils.LifecycleAdapter() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.d("BroApp", "Cleaning up after the Android framework");
                MemoryLeakUtils.cleanUp(activity, VideoBroApp.this);
            }
        });

        VideoFileUtils.detectExternalStoragePath(this);

        new LoadVideosTask(this).execute();

        refWatcher = new g.a.a.a_2();
    }


    public static AppComponent getAppComponent() {
        // Fails fast when called before onCreate has built the component.
        BookmarkUtils.checkNotNull(appComponent);
        return appComponent;
    }

}
