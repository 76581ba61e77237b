/*
 * Declares the app's Dagger component, a Singleton-scoped graph built from AppModule with one
 * inject method for each class whose @Inject fields it fills. Callers such as BookmarkLoader get
 * the component and call inject(this). DaggerAppComponent implements each method by passing the
 * object to that class's members injector.
 */
package com.telnolia.videoligg.di;

import com.telnolia.videoligg.VideoBroApp;
import com.telnolia.videoligg.bookmark.BookmarkLoader;
import com.telnolia.videoligg.download.BrowserDownloadListener;
import com.telnolia.videoligg.download.InjectableBase;
import com.telnolia.videoligg.module.AppModule;
import com.telnolia.videoligg.telnolia.videoacty.VideoBroAct;
import com.telnolia.videoligg.videodxh.HistoryJsBridge;
import com.telnolia.videoligg.videodxh.VideoCheckSheet;
import com.telnolia.videoligg.videodxh.VideoFilesAct;
import com.telnolia.videoligg.videodxh.VideoListSheet;
import com.telnolia.videoligg.videodxh.VideoSetAct;
import com.telnolia.videoligg.videodxh.VideoVidAct;
import com.telnolia.videoligg.videodxh.lists.FinishedFragment;
import com.telnolia.videoligg.videodxh.lists.ProgressFragment;
import com.telnolia.videoligg.videodxh.videofolr.VideoFolAct;

import javax.inject.Singleton;

import dagger.Component;

/**
 * Singleton scope ties the scoped bindings to this component's lifetime, so everything it injects
 * shares one instance of each.
 */
@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {
    void inject(VideoBroApp app);

    void inject(VideoBroAct activity);

    void inject(BrowserDownloadListener listener);

    void inject(InjectableBase base);

    void inject(HistoryJsBridge bridge);

    /**
     * A new class that needs injection requires a method here and a matching injector in
     * DaggerAppComponent.
     */
    void inject(BookmarkLoader loader);

    void inject(VideoListSheet sheet);

    void inject(VideoCheckSheet sheet);

    void inject(VideoFilesAct activity);

    void inject(ProgressFragment fragment);

    void inject(FinishedFragment fragment);

    void inject(VideoVidAct activity);

    void inject(VideoSetAct activity);

    void inject(VideoFolAct activity);
}
