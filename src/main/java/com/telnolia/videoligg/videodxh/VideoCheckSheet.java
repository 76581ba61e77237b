/*
 * Shows a dialog anchored to the bottom of the screen. It lists the media entries in
 * VideoCache.entries and lets the user pick new ones to download. refreshList takes three lists:
 * the cache entries, the download manager's entries and the database videos. It uses them to
 * decide which header and download bar to show, and the adapter checks each row's url against the
 * last two to mark rows as done or selectable. The click handlers turn the selected entries into
 * download tasks and start them. settings must be injected in onCreate before any download or
 * re-download click, since those paths pass it to createEntry and createDownloadTask.
 */
package com.telnolia.videoligg.videodxh;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.all.video.downloader.free.download.R;
import com.liulishuo.filedownloader.FileDownloader;
import com.telnolia.videoligg.AppConfig;
import com.telnolia.videoligg.VideoBroApp;
import com.telnolia.videoligg.VideoMainAct;
import com.telnolia.videoligg.config.DownloadConfig;
import com.telnolia.videoligg.telnolia.videoacty.VideoBroAct;
import com.telnolia.videoligg.cache.VideoCache;
import com.telnolia.videoligg.cache.VideoCache.CacheEntry;
import com.telnolia.videoligg.cache.VideoFileUtils;
import com.telnolia.videoligg.videodxh.database.VideoDatabase;
import com.telnolia.videoligg.videodxh.download.DownloadListManager;
import com.telnolia.videoligg.videodxh.download.VideoEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The lifecycle runs in this order: onCreate injects settings, onCreateView binds the views and
 * calls refreshList, and onActivityCreated styles the dialog window.
 */
public class VideoCheckSheet extends DialogFragment implements View.OnClickListener {

    /**
     * Null until onCreate runs the app component injection; the download paths in onClick and the
     * re-download action pass it to createEntry and createDownloadTask.
     */
    @Inject
    DownloadConfig settings;

    private ListView listView;
    /**
     * Holds the same list object as VideoCache.entries from the last refreshList call. Entries are
     * changed in place through it: enabled flags and title suffixes.
     */
    private List<CacheEntry> foundEntries;
    /**
     * Holds the download manager's entries list as it was at the last refreshList call. It is read
     * by onClick and by the row bindings.
     */
    private List<VideoEntry> downloadTasks;
    /**
     * Holds the database video list read at the last refreshList call. It is not reread until
     * refreshList runs again, except in the external player branch.
     */
    private List<VideoEntry> localVideos;
    private RelativeLayout titleLayout;
    private LinearLayout downloadLayout;
    /**
     * Created on the first refreshList call that gets past the null check. Later calls only notify
     * it.
     */
    private VideoCheckSheet.ListAdapter adapter;

    /**
     * True when downloadTasks is null or empty or no entry has an equal url string. cacheEntry.url
     * must be non-null, or equals throws.
     */
    private boolean isNotInDownloadTasks(CacheEntry cacheEntry) {
        if (downloadTasks != null && downloadTasks.size() > 0) {
            for (VideoEntry entry : downloadTasks) {
                if (cacheEntry.url.equals(entry.getUrl())) {
                    return false;

                }
            }
        }
        return true;
    }

    /**
     * Same rule as isNotInDownloadTasks, checked against the database snapshot in localVideos.
     */
    private boolean isNotInLocalVideos(CacheEntry cacheEntry) {
        if (localVideos != null && localVideos.size() > 0) {
            for (VideoEntry entry : localVideos) {
                if (cacheEntry.url.equals(entry.getUrl())) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_bro_dow, container, false);
        view.findViewById(R.id.video_bottom_sheet).setOnClickListener(this);
        view.findViewById(R.id.video_download).setOnClickListener(this);
        view.findViewById(R.id.video_fast_download).setOnClickListener(this);
        // The fast download button is shown only when AppConfig.fastDownloadEnabled is set, and is
        // removed from the layout otherwise.
        if (AppConfig.fastDownloadEnabled) {
            view.findViewById(R.id.video_fast_download).setVisibility(android.view.View.VISIBLE);
        } else {
            view.findViewById(R.id.video_fast_download).setVisibility(android.view.View.GONE);
        }
        view.findViewById(R.id.video_check_all).setOnClickListener(this);
        listView = view.findViewById(R.id.video_download_list);
        titleLayout = view.findViewById(R.id.video_title_layout);
        downloadLayout = view.findViewById(R.id.video_ll_download);
        LinearLayout linearLayout = view.findViewById(R.id.video_ll_ads_container_common);
        VideoMainAct.loadAd(linearLayout, VideoMainAct.commonAd);
        // Runs after listView, titleLayout and downloadLayout are assigned, so the visibility
        // toggles and the adapter setup below find their views.
        refreshList();
        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills settings. Every download path in this class reads it, so this must run before any
        // click.
        VideoBroApp.getAppComponent().inject(this);
    }


    /**
     * Refreshes the three lists and counts the cache entries that are already queued or stored. It
     * shows the header only when more than one entry is new, and the download bar when at least
     * one is. It then creates or notifies the adapter. It can be called again from outside to pick
     * up changes.
     */
    public void refreshList() {
        foundEntries = VideoCache.entries;
        downloadTasks = DownloadListManager.getInstance().entries;
        localVideos = VideoDatabase.getInstance(getContext()).getVideos();
        // With no cache list, the views and the adapter keep their previous state.
        if (foundEntries == null) return;
        // counts the entries already present in the download manager and in the database
        int oldTasks = 0;
        // A url present in both lists counts once. Example: 3 entries, one of them in both lists,
        // gives oldTasks 1, so 2 new entries.
        for (CacheEntry cacheEntry : foundEntries) {
            // Saves the count before this entry so the database check runs only when the download
            // manager had no match.
            int counted = oldTasks;
            if (downloadTasks != null && downloadTasks.size() > 0) {
                for (VideoEntry entry : downloadTasks) {
                    if (cacheEntry.url.equals(entry.getUrl())) {
                        oldTasks++;
                        break;
                    }
                }
            }
            if (counted == oldTasks && localVideos != null && localVideos.size() > 0) {
                for (VideoEntry entry : localVideos) {
                    if (cacheEntry.url.equals(entry.getUrl())) {
                        oldTasks++;
                        break;
                    }
                }
            }
        }
        // Example: 3 entries with 1 old leaves 2 new, so the header shows. 2 entries with 1 old
        // leaves 1 new, so it is hidden.
        if ((foundEntries.size() - oldTasks) > 1) {
            if (titleLayout != null) {
                titleLayout.setVisibility(android.view.View.VISIBLE);
            }
        } else {
            if (titleLayout != null) {
                titleLayout.setVisibility(android.view.View.GONE);
            }
        }
        // The download bar is hidden once every listed entry is already queued or stored.
        if (foundEntries.size() > oldTasks) {
            if (downloadLayout != null) {
                downloadLayout.setVisibility(android.view.View.VISIBLE);
            }
        } else {
            if (downloadLayout != null) {
                downloadLayout.setVisibility(android.view.View.GONE);
            }
        }
        if (adapter == null) {
            // A NullPointerException while creating or attaching the adapter is printed and then
            // ignored, so refreshList returns normally.
            try {
                adapter = new VideoCheckSheet.ListAdapter(getContext());
                listView.setAdapter(adapter);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Places the dialog at the bottom, at full width and content height. A transparent window
        // background leaves only the layout's own drawing visible, and windowAnimations applies
        // the AnimationDialog style.
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().getAttributes().windowAnimations = R.style.AnimationDialog;
    }

    /**
     * Dispatches on the clicked view's id. Select-all and unknown ids return early. The close
     * button and both download buttons fall through to the dismiss at the end.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.video_bottom_sheet) {
            VideoBroAct.sendAction(0);
        } else if (id == R.id.video_check_all) {
            // Sets each entry's flag instead of toggling it. New entries become enabled and old
            // ones disabled, so pressing twice gives the same result.
            for (CacheEntry cacheEntry : foundEntries) {
                boolean allowAll = isNotInDownloadTasks(cacheEntry);
                if (allowAll) {
                    allowAll = isNotInLocalVideos(cacheEntry);
                }
                cacheEntry.enabled = allowAll;
            }
            adapter.notifyDataSetChanged();
            return;
        } else if (id == R.id.video_download || id == R.id.video_fast_download) {
            // The fast and normal download paths build and start tasks the same way. Only the
            // normal path also sends action 4.
            if (id == R.id.video_fast_download) {
                List<com.liulishuo.filedownloader.BaseDownloadTask> finalTasks = new ArrayList<com.liulishuo.filedownloader.BaseDownloadTask>();
                for (CacheEntry cacheEntry : foundEntries) {
                    if (cacheEntry.enabled) {
                        boolean allowDowLoad = isNotInDownloadTasks(cacheEntry);
                        if (allowDowLoad) {
                            allowDowLoad = isNotInLocalVideos(cacheEntry);
                        }
                        // An entry is downloaded only when it is checked and matches neither a
                        // queued task nor a stored video.
                        if (allowDowLoad) {
                            // appends a timestamp to keep the file name unique
                            for (CacheEntry entry : VideoCache.entries) {
                                if (cacheEntry.title.equals(entry.title)) {
                                    // foundEntries came from VideoCache.entries, so this loop
                                    // reaches cacheEntry itself and the suffix is added whenever
                                    // the entry is still there. The suffix has no separator and is
                                    // written back into the entry. Example: "clip" becomes "clip"
                                    // followed by the millisecond count.
                                    cacheEntry.title += String.valueOf(System.currentTimeMillis());
                                    break;
                                }
                            }
                            // The manager builds a VideoEntry from the cache entry and its
                            // possibly suffixed title. That entry becomes a download task and is
                            // registered. All tasks start together after the loop.
                            VideoEntry entry = DownloadListManager.getInstance().createEntry(cacheEntry, settings);
                            com.liulishuo.filedownloader.BaseDownloadTask task = VideoFileUtils.createDownloadTask(entry, settings);
                            DownloadListManager.getInstance().addTask(task);
                            finalTasks.add(task);
                        }
                    }
                }
                // When nothing qualifies, the user is asked to select something. The dialog is
                // still dismissed below.
                if (finalTasks.size() > 0) {
                    List<com.liulishuo.filedownloader.BaseDownloadTask> list = finalTasks;
                    DownloadListManager.getInstance().startTasks(list);
                    VideoBroAct.sendAction(1);
                    VideoBroAct.sendAction(0);
                    VideoFileUtils.showStyledToast(getContext(), getString(R.string.video_start_downloading), R.drawable.toast_background);
                } else {
                    VideoFileUtils.showStyledToast(getContext(), getString(R.string.video_please_select_one), 0);
                }
            } else {
                List<com.liulishuo.filedownloader.BaseDownloadTask> finalTasks = new ArrayList<>();
                for (CacheEntry cacheEntry : foundEntries) {
                    if (cacheEntry.enabled) {
                        boolean allowDowLoad = isNotInDownloadTasks(cacheEntry);
                        if (allowDowLoad) {
                            allowDowLoad = isNotInLocalVideos(cacheEntry);
                        }
                        // Same selection rule as the fast path.
                        if (allowDowLoad) {
                            // appends a timestamp to keep the file name unique
                            for (CacheEntry entry : VideoCache.entries) {
                                if (cacheEntry.title.equals(entry.title)) {
                                    // The same in-place title suffix as in the fast path.
                                    cacheEntry.title += String.valueOf(System.currentTimeMillis());
                                    break;
                                }
                            }
                            VideoEntry entry = DownloadListManager.getInstance().createEntry(cacheEntry, settings);
                            com.liulishuo.filedownloader.BaseDownloadTask task = VideoFileUtils.createDownloadTask(entry, settings);
                            DownloadListManager.getInstance().addTask(task);
                            finalTasks.add(task);
                        }
                    }
                }
                // Starts every new task in one call, then sends actions 1 and 0 and shows the
                // start toast.
                if (finalTasks.size() > 0) {
                    List<com.liulishuo.filedownloader.BaseDownloadTask> list = finalTasks;
                    DownloadListManager.getInstance().startTasks(list);
                    VideoBroAct.sendAction(1);
                    VideoBroAct.sendAction(0);
                    VideoFileUtils.showStyledToast(getContext(), getString(R.string.video_start_downloading), R.drawable.toast_background);
                    // Sent only on the normal download path, after the toast.
                    VideoBroAct.sendAction(4);
                } else {
                    VideoFileUtils.showStyledToast(getContext(), getString(R.string.video_please_select_one), 0);
                }
            }
        } else {
            // Ids not handled above leave the dialog open.
            return;
        }
        // Reached after the close action and after either download branch, including when no task
        // was started.
        getDialog().dismiss();
    }


    /**
     * Reads VideoCache.entries directly for both count and rows, not the foundEntries snapshot.
     * The super constructor gets no list, so getCount and getItem carry the data.
     */
    private class ListAdapter extends ArrayAdapter {
        /**
         * One holder field is reassigned on every getView call. The row listeners capture the
         * final entry rather than this field.
         */
        VideoCheckSheet.ListAdapter.ViewHolder holder = null;


        private ListAdapter(Context context) {
            super(context, R.layout.video_item_bro_down);
        }


        /**
         * position indexes VideoCache.entries, the same list that getCount sizes.
         */
        public CacheEntry getEntry(int position) {
            return VideoCache.entries.get(position);
        }

        @Override
        public int getCount() {
            return VideoCache.entries.size();
        }

        @Override
        public Object getItem(int position) {
            return getEntry(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final CacheEntry entry = VideoCache.entries.get(position);
            // A fresh row is inflated once and its child views are cached in the tag. Recycled
            // rows reuse the holder from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.video_item_bro_down, parent, false);
                holder = new ViewHolder();
                holder.checkBox = convertView.findViewById(R.id.video_checkbox);
                holder.fileName = convertView.findViewById(R.id.video_file_name);
                holder.size = convertView.findViewById(R.id.video_size);
                holder.downloaded = convertView.findViewById(R.id.video_downloaded);
                holder.reDownload = convertView.findViewById(R.id.video_re_download);
                holder.view = convertView.findViewById(R.id.video_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (null != entry) {
                // Classifies the row with the same url rules as isNotInDownloadTasks and
                // isNotInLocalVideos. The database search is skipped when the manager already has
                // the url.
                boolean inTasks = false;
                if (downloadTasks != null && downloadTasks.size() > 0) {
                    for (VideoEntry localEntry : downloadTasks) {
                        if (entry.url.equals(localEntry.getUrl())) {
                            inTasks = true;
                            break;
                        }
                    }
                }
                boolean inLocal = false;
                if (!inTasks) {
                    if (localVideos != null && localVideos.size() > 0) {
                        for (VideoEntry localEntry : localVideos) {
                            if (entry.url.equals(localEntry.getUrl())) {
                                inLocal = true;
                                break;
                            }
                        }
                    }
                }
                // Rows already queued or stored hide the checkbox and the size, and show the
                // downloaded mark and the re-download and view actions.
                if (inTasks || inLocal) {
                    // Done rows show the title alone, without the extension.
                    holder.fileName.setText(entry.title);
                    holder.size.setVisibility(android.view.View.GONE);
                    holder.checkBox.setVisibility(android.view.View.GONE);
                    holder.downloaded.setVisibility(android.view.View.VISIBLE);
                    holder.reDownload.setVisibility(android.view.View.VISIBLE);
                    holder.view.setVisibility(android.view.View.VISIBLE);
                    // opens the stored video, or the files screen when it is not in the database
                    holder.view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stays false when the url is only in the download manager, so the
                            // files screen opens instead.
                            boolean jumpDirectly = false;
                            if (localVideos != null && localVideos.size() > 0) {
                                // The index i refers to the localVideos snapshot; the intent extra
                                // and the fresh getVideos() list below both rely on that order.
                                for (int i = 0; i < localVideos.size(); i++) {
                                    if (entry.url.equals(localVideos.get(i).getUrl())) {
                                        jumpDirectly = true;
                                        // The internal player receives the list index as an extra.
                                        // The external branch rereads the database and takes the
                                        // entry at the same index.
                                        if (!AppConfig.useExternalPlayer) {
                                            Intent intent = new Intent(getActivity(), VideoVidAct.class);
                                            intent.putExtra("this_is_cur_video", i);
                                            startActivity(intent);
                                        } else {
                                            VideoEntry tmpEntry = VideoDatabase.getInstance(getActivity()).getVideos().get(i);
                                            VideoFileUtils.openVideoFile(getActivity(), tmpEntry);
                                        }
                                        VideoBroAct.sendAction(0);
                                        getDialog().dismiss();
                                        break;
                                    }
                                }
                            }
                            // Opens the files screen on tab 0 with request code 1122, sends action
                            // 0 and dismisses the dialog.
                            if (!jumpDirectly) {
                                Intent intent = new Intent(getContext(), VideoFilesAct.class);
                                intent.putExtra("position_viewpager", 0);
                                startActivityForResult(intent, 1122);
                                VideoBroAct.sendAction(0);
                                getDialog().dismiss();
                            }
                        }
                    });
                    // removes the old task and files, then downloads the entry again
                    holder.reDownload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Pauses the first matching task by id and removes it from the
                            // manager. It then deletes the target file and the library's temporary
                            // file for that path, ignoring the results of the deletes.
                            if (downloadTasks != null && downloadTasks.size() > 0) {
                                for (VideoEntry localEntry : downloadTasks) {
                                    if (entry.url.equals(localEntry.getUrl())) {
                                        FileDownloader.getImpl().pause(localEntry.getId());
                                        DownloadListManager.getInstance().removeEntry(localEntry);
                                        File file = new File(localEntry.getPath());
                                        file.delete();
                                        file = new File(com.liulishuo.filedownloader.util.FileDownloadUtils.getTempPath(localEntry.getPath()));
                                        file.delete();
                                        break;
                                    }
                                }
                            }
                            // Deletes the first matching database record and its file. Both
                            // lookups use the lists taken at the last refreshList call.
                            if (localVideos != null && localVideos.size() > 0) {
                                for (VideoEntry localEntry : localVideos) {
                                    if (entry.url.equals(localEntry.getUrl())) {
                                        VideoDatabase.getInstance(getContext()).deleteVideo(localEntry);
                                        File file = new File(localEntry.getPath());
                                        file.delete();
                                        break;
                                    }
                                }
                            }
                            // Builds the new task from the same cache entry, with no timestamp
                            // suffix on the title. Unlike onClick, it starts this single task with
                            // startTask.
                            VideoEntry downloadEntry = DownloadListManager.getInstance().createEntry(entry, settings);
                            com.liulishuo.filedownloader.BaseDownloadTask task = VideoFileUtils.createDownloadTask(downloadEntry, settings);
                            DownloadListManager.getInstance().addTask(task);
                            DownloadListManager.getInstance().startTask(task);
                            VideoBroAct.sendAction(1);
                            VideoBroAct.sendAction(0);
                            getDialog().dismiss();
                        }
                    });
                } else {
                    // Example: title "clip" and extension "mp4" display as "clip.mp4".
                    String fileName = entry.title + "." + entry.extension;
                    holder.fileName.setText(fileName);
                    // The size is a byte count as decimal text. "-1" shows blank, null or
                    // empty shows the loading text, and any other text goes to Long.parseLong,
                    // which throws on non-numeric input. Example: "1048576" is formatted by
                    // formatFileSize.
                    if (entry.size != null && (!entry.size.isEmpty())) {
                        if (entry.size.equals("-1")) {
                            holder.size.setText("");
                        } else {
                            holder.size.setText(VideoFileUtils.formatFileSizeSi(Long.parseLong(entry.size), true));
                        }
                    } else {
                        holder.size.setText(getString(R.string.video_loading));
                    }
                    // Puts the size icon at the left of the text, with 10 pixels of padding.
                    holder.size.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_video_size, 0, 0, 0);
                    holder.size.setCompoundDrawablePadding(10);
                    holder.size.setVisibility(android.view.View.VISIBLE);
                    holder.checkBox.setVisibility(android.view.View.VISIBLE);
                    // The checkbox shows the entry's flag. Tapping the whole row flips the flag
                    // and redraws the list.
                    holder.checkBox.setChecked(entry.enabled);
                    holder.downloaded.setVisibility(android.view.View.GONE);
                    holder.reDownload.setVisibility(android.view.View.GONE);
                    holder.view.setVisibility(android.view.View.GONE);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Changes the shared CacheEntry, so the download buttons and
                            // select-all see the new flag.
                            entry.enabled = !entry.enabled;
                            notifyDataSetChanged();
                        }
                    });
                }
            }
            return convertView;
        }

        /**
         * Caches the row's child views. fileName, size, reDownload and view are TextViews, and
         * downloaded is an ImageView.
         */
        class ViewHolder {
            private CheckBox checkBox;
            private TextView fileName, size, reDownload, view;
            private ImageView downloaded;
        }
    }

}
