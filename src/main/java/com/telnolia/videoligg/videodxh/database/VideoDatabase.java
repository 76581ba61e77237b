/*
 * Keeps finished downloads in two forms: rows of the download_finished SQLite table, and an
 * in-memory list that the UI reads through getVideos. One instance, built on the application
 * context, is shared by all callers. openDatabase and closeDatabase count their callers, so the
 * first one opens the writable connection and the last one closes it. reloadVideos rebuilds the
 * list from the table, newest id first, and drops rows whose file is missing. addVideo,
 * updateVideo and deleteVideo change the row and the list together, and match rows by url.
 */
package com.telnolia.videoligg.videodxh.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telnolia.videoligg.videodxh.download.VideoEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoDatabase extends SQLiteOpenHelper {
    private static VideoDatabase instance;
    private Context context;
    private SQLiteDatabase database;
    /**
     * Number of callers now holding the connection; only the steps from 0 to 1 and from 1 to 0
     * open or close it.
     */
    private AtomicInteger openCount = new AtomicInteger();
    /**
     * reloadVideos replaces the whole list at once; volatile makes the newly assigned list visible
     * to other threads.
     */
    private volatile ArrayList<VideoEntry> videos = new ArrayList<>();

    private VideoDatabase(Context context) {
        super(context, "download_finished.db", null, 1);
        this.context = context;
    }

    public static synchronized VideoDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is used so the singleton keeps no activity alive.
            instance = new VideoDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns false for a null path and for any exception thrown while checking the file.
     */
    private boolean fileExists(String path) {
        try {
            if (path != null) {
                File file = new File(path);
                if (file.exists()) {
                    return true;
                }
            }
        } catch (Exception e) {

        }

        return false;
    }

    private synchronized SQLiteDatabase openDatabase() {
        // With two nested callers the count goes to 1 and then 2, so only the first calls
        // getWritableDatabase, and both get the same object.
        if (openCount.incrementAndGet() == 1) {
            //Opening new database
            database = getWritableDatabase();
        }
        return database;
    }

    private synchronized void closeDatabase() {
        // Continuing that example, the count falls to 1 and then to 0, so only the outer caller's
        // close really closes the connection.
        if (openCount.decrementAndGet() == 0) {
            //Closing database
            database.close();
        }
    }

    /**
     * Returns the new row id, or -1 when the insert fails or throws; the id is not written back
     * into the entry.
     */
    public long insertVideo(VideoEntry videoEntry) {
        long id = -1;
        SQLiteDatabase database = openDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("name", videoEntry.getName());
            values.put("url", videoEntry.getUrl());
            values.put("path", videoEntry.getPath());
            values.put("page", videoEntry.getPage());
            values.put("size", videoEntry.getSize());
            id = database.insert("download_finished", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }

        return id;
    }

    public ArrayList<VideoEntry> getVideos() {
        return videos;
    }

    /**
     * The new list is filled first and then published, so readers on the UI thread keep the old
     * one until it is whole; adds wait for the reload.
     */
    public synchronized void reloadVideos() {
        ArrayList<VideoEntry> loaded = new ArrayList<>();
        String selectQuery = "";
        selectQuery = selectQuery + "SELECT *  FROM download_finished ";

        selectQuery += "ORDER BY id DESC";
        SQLiteDatabase database = openDatabase();
        Cursor cursor = null;

        try {
            cursor = database.rawQuery(selectQuery, null);

            String url = null;
            String path = null;
            while (cursor.moveToNext()) {
                VideoEntry ve = new VideoEntry();
                int i = 0;
                // Columns are read by position in the order onCreate defines them: id, name, url,
                // path, page, size.
                ve.setId(cursor.getInt(i++));
                ve.setName(cursor.getString(i++));
                url = cursor.getString(i++);
                ve.setUrl(url);
                path = cursor.getString(i++);
                ve.setPath(path);
                ve.setPage(cursor.getString(i++));
                ve.setSize(cursor.getString(i++));

                // Rows whose file is gone are removed from the table
                if (fileExists(path)) {
                    // An entry equal to one already loaded is not added a second time.
                    if (!loaded.contains(ve)) {
                        loaded.add(ve);
                    }
                    continue;
                }
                // deleteRow opens the connection again inside this open one; the count makes that
                // nested call reuse the same connection.
                deleteRow(ve);

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }
        // The list is published even if the query failed part way, in which case it holds only the
        // rows read before the error.
        videos = loaded;
    }

    /**
     * A new entry goes to index 0, which matches the id DESC order used by reloadVideos.
     */
    public synchronized boolean addVideo(VideoEntry videoEntry) {
        // An entry already in the list gets no second row, and one whose row could not be
        // inserted is not listed.
        if (videos.contains(videoEntry) || insertVideo(videoEntry) == -1) {
            return false;
        }
        videos.add(0, videoEntry);
        return true;
    }

    /**
     * The row is updated in every case. The return value reports only whether an equal entry was
     * in the list; if so, that entry is replaced by this object.
     */
    public boolean updateVideo(VideoEntry videoEntry) {
        updateRow(videoEntry);

        if (videos.contains(videoEntry)) {
            videos.set(videos.indexOf(videoEntry), videoEntry);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only name and path are written, with url as the key; an entry whose url matches no row
     * returns false.
     */
    public boolean updateRow(VideoEntry videoEntry) {
        SQLiteDatabase database = openDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("name", videoEntry.getName());
            values.put("path", videoEntry.getPath());

            int update = database.update("download_finished", values, "url = ?", new String[]{videoEntry.getUrl()});
            if (update == 0) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeDatabase();
        }

        return true;
    }

    /**
     * Deletes the file when the path is non-empty, then the row by url, then the list entry. The
     * result comes from the list alone, so it is true whenever the entry was listed, even if the
     * file or row was not removed.
     */
    public boolean deleteVideo(VideoEntry videoEntry) {
        if (videoEntry.getPath() != null && !videoEntry.getPath().isEmpty()) {
            File file = new File(videoEntry.getPath());
            file.delete();
        }

        deleteRow(videoEntry);

        if (videos.contains(videoEntry)) {
            return videos.remove(videoEntry);
        } else {
            return false;
        }
    }

    /**
     * Returns the number of rows with this url that were removed, which can be several if
     * duplicates share it, or 0 on an exception.
     */
    public int deleteRow(VideoEntry videoEntry) {

        SQLiteDatabase database = openDatabase();
        try {
            int del = database.delete("download_finished", "url = ?", new String[]{videoEntry.getUrl()});
            return del;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }

        return 0;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // This column order fixes the indices that reloadVideos reads by position.
        String sql = "CREATE TABLE IF NOT EXISTS download_finished"
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL," +
                "name TEXT ," +
                "url TEXT ," +
                "path TEXT ," +
                "page TEXT ," +
                "size TEXT " + ")";
        sqLiteDatabase.execSQL(sql);
    }

    /**
     * Empty; the schema is only ever created, at version 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
