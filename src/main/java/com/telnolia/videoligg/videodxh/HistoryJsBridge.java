/*
 * Lets JavaScript in a tab's WebView drive the browser: open links in the same or a new tab, add,
 * edit or delete bookmarks, and delete one or all history entries. JavaScript calls arrive on a
 * thread other than the UI thread, so most methods post their work to the activity through
 * runOnUiThread before touching the WebView or showing dialogs. Storage work runs on the io
 * scheduler and its results are handled on the main scheduler. After a bookmark is added or
 * deleted, the bookmark page is rebuilt, its URL saved and loaded into the same tab. Clearing all
 * history runs a confirm dialog, then clearHistory, then the page's deleteAllHistory script.
 */
package com.telnolia.videoligg.videodxh;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.all.video.downloader.free.download.R;
import com.anthonycr.bonsai.Schedulers;
import com.anthonycr.bonsai.SingleOnSubscribe;
import com.telnolia.videoligg.VideoBroApp;
import com.telnolia.videoligg.bookmark.BookmarkLoader;
import com.telnolia.videoligg.data.Bookmark;
import com.telnolia.videoligg.data.bookmark.BookmarkRepository;
import com.telnolia.videoligg.dialog.BookmarkDialogBuilder;
import com.telnolia.videoligg.dialog.DialogUtils;
import com.telnolia.videoligg.utils.BookmarkUtils;
import com.telnolia.videoligg.utils.BrowserDataUtils;
import com.telnolia.videoligg.utils.DisplayUtils;
import com.telnolia.videoligg.telnolia.videoacty.VideoBroAct;
import com.telnolia.videoligg.cache.VideoFileUtils;
import com.telnolia.videoligg.videoview.TabView;

import javax.inject.Inject;

/**
 * Each instance serves one TabView, and every callback acts on that tab's activity, uiController
 * and page.
 */
public class HistoryJsBridge {

    /**
     * Source of the activity used for threading, dialogs and resources, and of loadUrl for every
     * page change.
     */
    final TabView videoView;

    /**
     * Used for single history deletes and handed to BrowserDataUtils.clearHistory when all history
     * is cleared.
     */
    @Inject
    BookmarkRepository bookmarkRepository;
    @Inject
    BookmarkDialogBuilder bookmarkDialogBuilder;

    public HistoryJsBridge(TabView videoView) {
        // Injection runs inside the constructor, so both injected fields are set before the object
        // can be handed to any WebView.
        VideoBroApp.getAppComponent().inject(this);
        this.videoView = videoView;
    }

    /**
     * Loads the clicked address in this same tab, not a new one.
     */
    @JavascriptInterface
    public void onUrlClick(final String url) {
        videoView.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoView.loadUrl(url);
            }
        });
    }

    @JavascriptInterface
    public void onDialogshow(String dialog) {
    }

    /**
     * Shows a confirm dialog and does not clear anything by itself.
     */
    @JavascriptInterface
    public void onAllHistoryDelete() {
        videoView.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showClearHistoryDialog();
            }
        });
    }

    /**
     * Does nothing unless both url and title are non-empty, and unless the activity is a
     * VideoBroAct. The bookmark is added on the calling thread. The page rebuild is then started
     * from the UI thread, and the success message appears once that rebuild starts, before the new
     * page loads.
     */
    @JavascriptInterface
    public void saveToBookmark(String url, String title) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title)) {
            if (videoView.activity instanceof VideoBroAct) {
                ((VideoBroAct) videoView.activity).addBookmark(title, url);
            }
            videoView.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (videoView.activity instanceof VideoBroAct) {
                        // createBookmarkPage runs on io, and the resulting page URL is saved and
                        // loaded on main, so the tab shows the updated list.
                        new BookmarkLoader(videoView.activity).createBookmarkPage()
                                .subscribeOn(Schedulers.io())
                                .observeOn(Schedulers.main())
                                .subscribe(new SingleOnSubscribe<String>() {
                                      @Override
                                      public void onItem(String value) {
                                          BookmarkUtils.savePageUrl(value);
                                          videoView.loadUrl(value);
                                      }
                                  }
                                )
                        ;
                        DisplayUtils.showMessage(videoView.activity, R.string.video_added_success);
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void onBookmarkClick() {}

    /**
     * An empty url is ignored, but an empty title is still passed to deleteBookmark. Deletion and
     * the page rebuild both happen only when the activity is a VideoBroAct.
     */
    @JavascriptInterface
    public void onBookmarkDelete(final String url, final String title) {
        if (!TextUtils.isEmpty(url)) {
            videoView.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (videoView.activity instanceof VideoBroAct) {
                        ((VideoBroAct) videoView.activity).deleteBookmark(title, url);

                        new BookmarkLoader(videoView.activity).createBookmarkPage()
                                .subscribeOn(Schedulers.io())
                                .observeOn(Schedulers.main())
                                .subscribe(new SingleOnSubscribe<String>() {
                                    @Override
                                    public void onItem(String value) {
                                        BookmarkUtils.savePageUrl(value);
                                        videoView.loadUrl(value);
                                    }
                                })
                        ;
                    }
                }
            });
        }
    }

    /**
     * Takes title first, then url, the reverse of saveToBookmark and onBookmarkDelete. The values
     * go into a new Bookmark, which opens in the edit dialog without being looked up in storage.
     */
    @JavascriptInterface
    public void onEditBookmark(final String title, final String url) {
        videoView.activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Bookmark bookmark = new Bookmark(title, url);
                bookmarkDialogBuilder.showEditBookmarkDialog(videoView.activity, videoView.uiController, bookmark);
            }
        });
    }

    /**
     * Deletes the entry on io. Nothing is done on completion, so this method does not reload or
     * change the page.
     */
    @JavascriptInterface
    public void onHistoryDelete(final String url) {
        videoView.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bookmarkRepository.deleteHistoryItem(url)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.main())
                        .subscribe(new com.anthonycr.bonsai.CompletableOnSubscribe() {
                            @Override
                            public void onComplete() {
                            }
                        });
            }
        });
    }

    @JavascriptInterface
    public void onMoreClick() {
        videoView.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the full history page from assets and passes the current language code as
                // the lang query parameter.
                videoView.loadUrl("file:///android_asset/web/history.html?lang=" + VideoFileUtils.getLanguageCode(videoView.activity));
            }
        });
    }

    @JavascriptInterface
    public void onNewBookmark() {
        Log.d("LightningView", "Jordan: onNewBookmark");
    }

    @JavascriptInterface
    public void openInNewTb(final String url) {
        videoView.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the url in a new tab that comes to the foreground, leaving this tab's page
                // as it is.
                videoView.uiController.openNewTab(BookmarkDialogBuilder.NewTab.FOREGROUND, url);
            }
        });
    }

    /**
     * Must run on the UI thread, which onAllHistoryDelete ensures. The yes and no labels are
     * wrapped in black font HTML, and "no" has no listener, so it only closes the dialog.
     */
    private void showClearHistoryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(videoView.activity);
        builder.setTitle(videoView.activity.getResources().getString(R.string.video_title_clear_history));
        final AlertDialog alertDialog =
                builder.setMessage(videoView.activity.getResources().getString(R.string.video_dialog_history))
                        .setPositiveButton(Html.fromHtml("<font color='#000000'>" +  videoView.activity.getResources().getString(R.string.video_action_yes) + "</font>")
                                , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Clearing runs on io. Only after it completes, on main,
                                        // is the page told to empty its list and the message
                                        // shown.
                                        clearHistory()
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(Schedulers.main())
                                                .subscribe(new com.anthonycr.bonsai.CompletableOnSubscribe() {
                                                    @Override
                                                    public void onComplete() {
                                                        videoView.loadUrl("javascript:deleteAllHistory()");
                                                        DisplayUtils.showMessage(videoView.activity, R.string.video_message_clear_history);
                                                    }
                                                });
                                    }
                                }).setNegativeButton(Html.fromHtml("<font color='#000000'>" +  videoView.activity.getResources().getString(R.string.video_action_no) + "</font>"), null).show();
        // Styling is applied to the dialog after show() has already created it.
        DialogUtils.setupDialog(videoView.activity, alertDialog);
    }

    /**
     * Clears the stored browsing history.
     */
    private com.anthonycr.bonsai.Completable clearHistory() {
        return com.anthonycr.bonsai.Completable.create(new com.anthonycr.bonsai.CompletableAction() {
            @Override
            public void onSubscribe(com.anthonycr.bonsai.CompletableSubscriber emitter) {
                // Reads the activity once, so the null check and the call use the same reference.
                Activity activity = videoView.activity;
                if (activity != null) {
                    BrowserDataUtils.clearHistory(activity, bookmarkRepository);
                    emitter.onComplete();
                    return;
                }
                emitter.onError(new RuntimeException("Activity was null in clearHistory"));
            }
        });
    }

}
