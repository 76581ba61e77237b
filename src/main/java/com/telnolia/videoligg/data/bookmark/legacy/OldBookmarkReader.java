package com.telnolia.videoligg.data.bookmark.legacy;

import android.content.Context;

import com.telnolia.videoligg.data.Bookmark;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the bookmarks of the old store, a file of one JSON object (title, url) a line, once: the
 * file is deleted after it is read.
 */
public final class OldBookmarkReader {
    private static final String FILE_NAME = "bookmarks.dat";

    private OldBookmarkReader() {
    }

    public static List<Bookmark> readBookmarks(Context context) {
        List<Bookmark> bookmarks = new ArrayList<>();
        File file = new File(context.getFilesDir(), FILE_NAME);
        // No file means nothing to migrate; the list is empty.
        if (!file.exists()) {
            return bookmarks;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                JSONObject item = new JSONObject(line);
                // A missing title becomes an empty string; a line without url throws JSONException
                // and stops the read.
                bookmarks.add(new Bookmark(item.optString("title"), item.getString("url")));
            }
        } catch (IOException | JSONException e) {
            // Bookmarks read before a bad line are still returned.
            e.printStackTrace();
        }
        // Deleted whether or not every line was read, so reading happens at most once per file.
        file.delete();
        return bookmarks;
    }
}
