package com.telnolia.videoligg.videodxh.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.telnolia.videoligg.VideoBroApp;
import com.telnolia.videoligg.cache.VideoCache;
import com.telnolia.videoligg.cache.VideoFileUtils;
import com.telnolia.videoligg.config.DownloadConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The downloads in progress: their entries, kept across a restart, and the tasks running now by
 * task id. An entry's id is the id FileDownloader gives its task.
 */
public class DownloadListManager {
    /**
     * Created on the first getInstance with the application context and kept for the life of the
     * process.
     */
    private static DownloadListManager instance;

    /**
     * Only createEntry and removeEntry write this list to the "entries" preference; changes made
     * to it directly are not saved.
     */
    public final List<VideoEntry> entries = new ArrayList<>();
    /**
     * Keyed by FileDownloader's task id, which matches the id of the task's entry.
     */
    public final SparseArray<BaseDownloadTask> tasks = new SparseArray<>();
    private final SharedPreferences store;

    private DownloadListManager(Context context) {
        store = context.getSharedPreferences("download_list", Context.MODE_PRIVATE);
        try {
            // A missing key reads as "[]", so a first run starts empty. Bad JSON or an entry
            // without an integer id stops the load there; entries read before it stay.
            JSONArray saved = new JSONArray(store.getString("entries", "[]"));
            for (int i = 0; i < saved.length(); i++) {
                JSONObject item = saved.getJSONObject(i);
                VideoEntry entry = new VideoEntry();
                entry.setId(item.getInt("id"));
                // optString gives "" for a missing field, so loaded fields are never null.
                entry.setName(item.optString("name"));
                entry.setUrl(item.optString("url"));
                entry.setPath(item.optString("path"));
                entry.setPage(item.optString("page"));
                entry.setSize(item.optString("size"));
                entries.add(entry);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static synchronized DownloadListManager getInstance() {
        if (instance == null) {
            instance = new DownloadListManager(VideoBroApp.getContext());
        }
        return instance;
    }

    private void save() {
        JSONArray saved = new JSONArray();
        try {
            for (VideoEntry entry : entries) {
                // JSONObject drops a key whose value is null, so a null field comes back as ""
                // after a reload.
                saved.put(new JSONObject().put("id", entry.getId()).put("name", entry.getName())
                        .put("url", entry.getUrl()).put("path", entry.getPath())
                        .put("page", entry.getPage()).put("size", entry.getSize()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole list is rewritten on every change; apply writes it in the background.
        store.edit().putString("entries", saved.toString()).apply();
    }

    /**
     * Lists a found video for download under a free file name in the download folder: its title
     * and extension name the file, and its size is kept.
     */
    public VideoEntry createEntry(VideoCache.CacheEntry cacheEntry, DownloadConfig config) {
        // With no extension the file name has no dot.
        String extension = TextUtils.isEmpty(cacheEntry.extension) ? "" : "." + cacheEntry.extension;
        String path = VideoFileUtils.getUniqueFilePath(config, VideoFileUtils.cleanFileName(cacheEntry.title), extension);
        VideoEntry entry = new VideoEntry();
        // Derived from url and path the way FileDownloader derives task ids, so the entry and its
        // task share an id.
        entry.setId(FileDownloadUtils.generateId(cacheEntry.url, path));
        entry.setName(new File(path).getName());
        entry.setUrl(cacheEntry.url);
        entry.setPath(path);
        entry.setPage(cacheEntry.pageUrl);
        entry.setSize(cacheEntry.size);
        entries.add(entry);
        save();
        return entry;
    }

    public void removeEntry(VideoEntry entry) {
        // VideoEntry keeps Object's equals, so only the instance held in entries is removed.
        entries.remove(entry);
        save();
    }

    public int getCount() {
        return entries.size();
    }

    public VideoEntry getTask(int position) {
        return entries.get(position);
    }

    /**
     * The entry of a finished task, its size taken from the file when none was known.
     */
    public VideoEntry getVideo(int id) {
        for (VideoEntry entry : entries) {
            if (entry.getId() == id) {
                // An empty size or one starting with "-" counts as unknown and is replaced by the
                // file's length; a missing file gives "0". The new size is not saved.
                if (TextUtils.isEmpty(entry.getSize()) || entry.getSize().startsWith("-")) {
                    entry.setSize(String.valueOf(new File(entry.getPath()).length()));
                }
                return entry;
            }
        }
        // null when no entry has the id.
        return null;
    }

    /**
     * A finished video leaves the list of downloads in progress.
     */
    public void saveVideo(VideoEntry entry) {
        removeEntry(entry);
    }

    public void addTask(BaseDownloadTask task) {
        // A task with an id already present replaces the earlier one.
        tasks.put(task.getId(), task);
    }

    public void removeTask(int id) {
        tasks.remove(id);
    }

    public void startTask(BaseDownloadTask task) {
        task.start();
    }

    public void startTasks(List<BaseDownloadTask> list) {
        for (BaseDownloadTask task : list) {
            task.start();
        }
    }

    /**
     * The row holder goes to the running task as its tag, so the task's listener updates that row.
     */
    public void updateViewHolder(int id, VideoItemHolder holder) {
        BaseDownloadTask task = tasks.get(id);
        // With no running task for the id, the holder is not attached.
        if (task != null) {
            task.setTag(holder);
        }
    }

    public boolean isReady() {
        return FileDownloader.getImpl().isServiceConnected();
    }

    public long getSoFar(int id) {
        return FileDownloader.getImpl().getSoFar(id);
    }

    public long getTotal(int id) {
        return FileDownloader.getImpl().getTotal(id);
    }

    /**
     * No task is known for the status, so there is no progress to show.
     */
    public boolean hasNoProgress(int status) {
        return status == FileDownloadStatus.INVALID_STATUS;
    }
}
