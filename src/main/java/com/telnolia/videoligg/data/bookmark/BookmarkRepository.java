/*
 * Keeps bookmarks and history in an SQLite database, bookmarks.db, through SQLiteOpenHelper, with
 * one table each. The url column is UNIQUE in both tables and every insert uses CONFLICT_REPLACE,
 * so saving an existing URL replaces its row. Single reads and writes run on the calling thread.
 * The list add and the history delete are bonsai Completables that do their work when subscribed.
 * Both tables are read through one query helper that maps title and url into Bookmark objects.
 */
package com.telnolia.videoligg.data.bookmark;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.anthonycr.bonsai.Completable;
import com.anthonycr.bonsai.CompletableAction;
import com.anthonycr.bonsai.CompletableSubscriber;
import com.telnolia.videoligg.data.Bookmark;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookmarks and the browsing history, one table each, a page once per table.
 */
public class BookmarkRepository extends SQLiteOpenHelper {
    private static final String BOOKMARKS = "bookmarks";
    private static final String HISTORY = "history";

    public BookmarkRepository(Context context) {
        // onCreate runs only when the database file is first created; an existing database keeps
        // its tables.
        super(context, "bookmarks.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE bookmarks (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT UNIQUE)");
        db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT UNIQUE, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Opens the store, creating its tables on the first start.
     */
    public void initializeBookmarks() {
        // Opening the database for writing is what triggers onCreate, so calling this early
        // creates the tables before their first use.
        getWritableDatabase();
    }

    public Completable addBookmarkList(final List<Bookmark> bookmarks) {
        return Completable.create(new CompletableAction() {
            @Override
            public void onSubscribe(CompletableSubscriber subscriber) {
                // Each bookmark is a separate insert, so duplicate URLs within the list leave only
                // the last title.
                for (Bookmark bookmark : bookmarks) {
                    addBookmark(bookmark);
                }
                subscriber.onComplete();
            }
        });
    }

    public void addBookmark(Bookmark bookmark) {
        ContentValues values = new ContentValues();
        values.put("title", bookmark.getTitle());
        values.put("url", bookmark.getUrl());
        // REPLACE deletes the row holding the same URL and inserts a new one with a new
        // AUTOINCREMENT id, so a re-added bookmark moves to the end of getAllBookmarks.
        getWritableDatabase().insertWithOnConflict(BOOKMARKS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteBookmark(Bookmark bookmark) {
        getWritableDatabase().delete(BOOKMARKS, "url = ?", new String[]{bookmark.getUrl()});
    }

    /**
     * Two separate writes: the old URL's row is removed, then the new bookmark is inserted as the
     * last entry. If the new URL already belongs to another bookmark, that row is replaced.
     */
    public void editBookmark(Bookmark oldBookmark, Bookmark newBookmark) {
        deleteBookmark(oldBookmark);
        addBookmark(newBookmark);
    }

    public List<Bookmark> getAllBookmarks() {
        // Ascending id, so the oldest added bookmark comes first.
        return query(BOOKMARKS, "id");
    }

    /**
     * A page visited again moves to the top of the history.
     */
    public void addHistoryItem(String url, String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        // A repeat visit replaces the old row through the UNIQUE url with a fresh time, which puts
        // it first in the time-ordered list. For example, A at t=1, B at t=2 and A again at t=3
        // list as A, B.
        values.put("time", System.currentTimeMillis());
        getWritableDatabase().insertWithOnConflict(HISTORY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public Completable deleteHistoryItem(final String url) {
        return Completable.create(new CompletableAction() {
            @Override
            public void onSubscribe(CompletableSubscriber subscriber) {
                getWritableDatabase().delete(HISTORY, "url = ?", new String[]{url});
                subscriber.onComplete();
            }
        });
    }

    public void deleteHistory() {
        // The null where-clause deletes every history row; bookmarks are untouched.
        getWritableDatabase().delete(HISTORY, null, null);
    }

    /**
     * Newest first.
     */
    public List<Bookmark> getAllHistoryItems() {
        return query(HISTORY, "time DESC");
    }

    private List<Bookmark> query(String table, String order) {
        List<Bookmark> items = new ArrayList<>();
        // Column indexes 0 and 1 follow the projection order, title then url. Try-with-resources
        // closes the cursor even if reading fails.
        try (Cursor cursor = getReadableDatabase().query(table, new String[]{"title", "url"}, null, null, null, null, order)) {
            while (cursor.moveToNext()) {
                items.add(new Bookmark(cursor.getString(0), cursor.getString(1)));
            }
        }
        return items;
    }
}
