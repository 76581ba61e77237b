/*
 * Builds the dialog for editing one stored bookmark. Two text fields start from the bookmark's
 * title and address. On OK a new Bookmark is built from the typed text, and the old and new ones
 * go to the repository's editBookmark on the I/O scheduler. When that completes, the callback runs
 * on the main scheduler and asks the browser screen to redraw its bookmarks. The repository comes
 * in once through the constructor and is shared by every dialog this builder shows.
 */
package com.telnolia.videoligg.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.all.video.downloader.free.download.R;
import com.anthonycr.bonsai.Completable;
import com.anthonycr.bonsai.CompletableAction;
import com.anthonycr.bonsai.CompletableOnSubscribe;
import com.anthonycr.bonsai.CompletableSubscriber;
import com.anthonycr.bonsai.Schedulers;
import com.telnolia.videoligg.data.Bookmark;
import com.telnolia.videoligg.data.bookmark.BookmarkRepository;
import com.telnolia.videoligg.telnolia.videoacty.VideoBroAct;

public class BookmarkDialogBuilder {

    /**
     * Where a page opened in a new tab goes.
     */
    public enum NewTab {
        /**
         * The only constant, and the browser screen passes it for every tab it opens.
         */
        FOREGROUND
    }

    /**
     * Every edit made through this builder's dialogs goes to this one repository.
     */
    private final BookmarkRepository bookmarkRepository;

    public BookmarkDialogBuilder(BookmarkRepository bookmarkRepository) {
        this.bookmarkRepository = bookmarkRepository;
    }

    /**
     * Edits a bookmark's title and address; the browser then shows the bookmarks again.
     */
    public void showEditBookmarkDialog(Activity activity, final VideoBroAct uiController, final Bookmark bookmark) {
        // The fields start from the current values, so pressing OK without typing stores a
        // Bookmark with the same title and address.
        final EditText titleText = new EditText(activity);
        titleText.setHint(R.string.video_hint_title);
        titleText.setText(bookmark.getTitle());
        final EditText urlText = new EditText(activity);
        urlText.setHint(R.string.video_hint_url);
        urlText.setText(bookmark.getUrl());
        // A vertical layout stacks the title above the address, because the dialog takes a single
        // custom view.
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(titleText);
        layout.addView(urlText);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.video_title_edit_bookmark)
                .setView(layout)
                .setPositiveButton(R.string.video_action_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read when OK is pressed, not when the dialog is built, so
                        // the typed values are used. The original bookmark object is left as it
                        // was and passed as the old value.
                        final Bookmark edited = new Bookmark(titleText.getText().toString(), urlText.getText().toString());
                        // The repository call runs on the I/O scheduler so storage work stays off
                        // the main thread. observeOn(main) brings the completion back because
                        // handleBookmarksChange touches views and WebViews.
                        Completable.create(new CompletableAction() {
                            @Override
                            public void onSubscribe(CompletableSubscriber subscriber) {
                                bookmarkRepository.editBookmark(bookmark, edited);
                                // Without onComplete the browser screen would never be told that
                                // the bookmarks changed.
                                subscriber.onComplete();
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.main()).subscribe(new CompletableOnSubscribe() {
                            @Override
                            public void onComplete() {
                                uiController.handleBookmarksChange();
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.video_action_cancel, null)
                .create();
        // setupDialog shows and sizes the dialog. Cancel has a null listener, so it only
        // dismisses.
        DialogUtils.setupDialog(activity, dialog);
    }
}
