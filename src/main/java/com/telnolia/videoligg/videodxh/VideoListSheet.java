/*
 * A dialog anchored to the bottom of the screen that lists the quality variants in the shared
 * VideoCache.entries list, sorted highest first, with a title taken from the first entry. For each
 * row, the adapter checks the variant's URL against the download manager's tasks and the local
 * video database. A match shows play and re-download actions; any other row shows its size and a
 * download button. Download clicks build a task from the injected settings, start it, post numeric
 * actions through VideoBroAct.sendAction and dismiss the dialog. The adapter reads the static list
 * live, so callers must run refreshList after that list changes.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.all.video.downloader.free.download.R;
import com.liulishuo.filedownloader.FileDownloader;
import com.telnolia.videoligg.AppConfig;
import com.telnolia.videoligg.VideoBroApp;
import com.telnolia.videoligg.VideoMainAct;
import com.telnolia.videoligg.config.DownloadConfig;
import com.telnolia.videoligg.telnolia.videoacty.VideoBroAct;
import com.telnolia.videoligg.videodxh.database.VideoDatabase;
import com.telnolia.videoligg.videodxh.download.DownloadListManager;
import com.telnolia.videoligg.videodxh.download.VideoEntry;
import com.telnolia.videoligg.cache.VideoCache;
import com.telnolia.videoligg.cache.VideoFileUtils;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoListSheet extends DialogFragment implements View.OnClickListener {

    private ListView listView;
    private TextView titleView;

    /**
     * Created on the first refreshList call that finds a non-empty cache; later calls reuse it.
     */
    private VideoListAdapter adapter;

    /**
     * Reference to the download manager's live task list, re-read on each refreshList call and
     * used to match row URLs against running downloads.
     */
    private List<VideoEntry> downloadTasks;
    /**
     * Videos read from VideoDatabase at refresh time; an index into this list is what the play
     * button sends to VideoVidAct.
     */
    private List<VideoEntry> localVideos;

    /**
     * Set by VideoListSheet_MembersInjector when onCreate runs; it is passed to createEntry and
     * createDownloadTask on every download click.
     */
    DownloadConfig settings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // listView and titleView must be found before refreshList runs, because refreshList sets
        // the title text and attaches the adapter to listView.
        View view = inflater.inflate(R.layout.video_bro_chu, container, false);
        view.findViewById(R.id.video_bottom_sheet).setOnClickListener(this);
        listView = (ListView) view.findViewById(R.id.video_download_list);
        titleView = (TextView) view.findViewById(R.id.video_name_chunk);
        VideoMainAct.loadAd((LinearLayout) view.findViewById(R.id.video_ll_ads_container_common), VideoMainAct.commonAd);
        refreshList();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs here, before onCreateView, so settings is present before any row can be
        // clicked.
        VideoBroApp.getAppComponent().inject(this);
    }

    /**
     * Sorts the shared cache in place, re-reads the download and database lists, and then updates
     * the title and adapter; an empty cache stops it after the re-read.
     */
    public void refreshList() {
        try {
            // highest value first
            Collections.sort(VideoCache.entries,
                    new Comparator<VideoCache.CacheEntry>()
                    {
                        @Override
                        public int compare(VideoCache.CacheEntry o1, VideoCache.CacheEntry o2)
                        {
                            // Arguments are swapped so larger numbers sort first, e.g. 1080, 720,
                            // 360. A quality that is not a number throws and leaves the order
                            // unsorted.
                            Integer va = Integer.valueOf(o2.quality);
                            Integer vb = Integer.valueOf(o1.quality);
                            return va.compareTo(vb);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This is the same list object as VideoCache.entries, so the sort above is already visible
        // through it.
        List<VideoCache.CacheEntry> temList = VideoCache.entries;
        downloadTasks = DownloadListManager.getInstance().entries;
        localVideos = VideoDatabase.getInstance(getContext()).getVideos();

        // With a null or empty cache the title and adapter are left untouched, although
        // downloadTasks and localVideos have already been refreshed.
        if (temList != null && temList.size() > 0) {
        } else {
            return;
        }

        if (titleView != null) {
            String mintFile = temList.get(0).title;
            // Only a title that contains an underscore is cut, and the cut is at the last one,
            // e.g. "clip_part_720" becomes "clip_part".
            int index = mintFile.indexOf("_");
            if (index != -1) {
                mintFile = mintFile.substring(0, mintFile.lastIndexOf("_"));
            }
            titleView.setText(mintFile);
        }

        // The adapter is built only once; afterwards a notify is enough, because getCount and
        // getView read VideoCache.entries directly.
        if (adapter == null) {
            try {
                adapter = new VideoListAdapter(getContext());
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
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // The window can only be styled here, after the dialog exists: it is pinned to the bottom,
        // spans the full width, takes its content's height, has a transparent background and uses
        // the AnimationDialog style.
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().getAttributes().windowAnimations = R.style.AnimationDialog;
    }

    @Override
    public void onClick(View v) {
        // A click on the sheet's root view posts action 0 and closes the dialog, the same pair
        // that every row action ends with.
        switch (v.getId()) {
            case R.id.video_bottom_sheet:
                VideoBroAct.sendAction(0);
                getDialog().dismiss();
                break;
        }
    }

    /**
     * Counts and items come from VideoCache.entries instead of ArrayAdapter's own storage, which
     * the constructor leaves empty.
     */
    private class VideoListAdapter extends ArrayAdapter {

        /**
         * Shared across getView calls and reassigned at the start of each call, so only the row
         * being bound uses it; the click listeners capture entry, not holder.
         */
        ViewHolder holder = null;

        private VideoListAdapter(Context context) {
            super(context, R.layout.video_item_man_dra);
        }

        public VideoCache.CacheEntry getVideoItem(int position) {
            return VideoCache.entries.get(position);
        }

        @Override
        public int getCount() {
            return VideoCache.entries.size();
        }

        @Override
        public Object getItem(int position) {
            return getVideoItem(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final VideoCache.CacheEntry entry = VideoCache.entries.get(position);

            // A new row is inflated and its views cached in a tag; a recycled row reuses the
            // tagged holder, so the visibility settings below must reset every view for the new
            // entry.
            if (null == convertView) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.video_item_man_dra, parent, false);
                holder = new ViewHolder();
                holder.downloadedIcon = (ImageView) convertView.findViewById(R.id.video_downloaded);
                holder.qualityView = (TextView) convertView.findViewById(R.id.video_file_name);
                holder.sizeView = (TextView) convertView.findViewById(R.id.video_size);
                holder.downloadButton = (ImageView) convertView.findViewById(R.id.video_download);
                holder.download2xButton = (ImageView) convertView.findViewById(R.id.video_download_2x);
                // This sets the starting state of the 2x button; the branches below override it
                // per entry.
                if (AppConfig.showDownload2x) {
                    holder.download2xButton.setVisibility(View.VISIBLE);
                } else {
                    holder.download2xButton.setVisibility(View.GONE);
                }
                holder.redownloadButton = (ImageView) convertView.findViewById(R.id.video_re_download);
                holder.playButton = (ImageView) convertView.findViewById(R.id.video_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (entry != null) {
                boolean isDownloadTask = false;
                // A row counts as already listed if its URL matches a download task, whether
                // finished or not, or failing that a video saved in the database.
                if (downloadTasks != null && downloadTasks.size() > 0) {
                    for (VideoEntry videoEntry: downloadTasks) {
                        if (entry.url.equals(videoEntry.getUrl())) {
                            isDownloadTask = true;
                            break;
                        }
                    }
                }

                boolean isAlreadyInList = isDownloadTask;
                if (!isAlreadyInList && localVideos != null && localVideos.size() > 0) {
                    for (VideoEntry videoEntry: localVideos) {
                        if (entry.url.equals(videoEntry.getUrl())) {
                            isAlreadyInList = true;
                            break;
                        }
                    }
                }

                // The quality is shown with "p" appended, e.g. "720" becomes "720p".
                holder.qualityView.setText(entry.quality + "p");
                // A listed row hides both download buttons and shows the downloaded marker,
                // re-download and play.
                if (isAlreadyInList) {
                    holder.sizeView.setText(getString(R.string.video_already_in_list));
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.download2xButton.setVisibility(View.GONE);
                    holder.downloadedIcon.setVisibility(View.VISIBLE);
                    holder.redownloadButton.setVisibility(View.VISIBLE);
                    holder.playButton.setVisibility(View.VISIBLE);

                    // Play looks up the entry's index in localVideos. VideoVidAct reads that index
                    // back from VideoDatabase.getVideos(), so the two lists must share an order.
                    holder.playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean ss = false;
                            if (localVideos != null && localVideos.size() > 0) {
                                for (int i = 0; i < localVideos.size(); i++) {
                                    VideoEntry videoEntry = localVideos.get(i);
                                    if (entry.url.equals(videoEntry.getUrl())) {
                                        ss = true;

                                        // With the external player setting, the video is handed to
                                        // VideoFileUtils.shareVideo instead of the built-in
                                        // player.
                                        if (!AppConfig.useExternalPlayer) {
                                            Intent intent = new Intent(getActivity(), VideoVidAct.class);
                                            intent.putExtra("this_is_cur_video", i);
                                            startActivity(intent);
                                        } else {
                                            VideoEntry videoItem = VideoDatabase.getInstance(getActivity()).getVideos().get(i);
                                            VideoFileUtils.shareVideo(getActivity(), videoItem);
                                        }

                                        VideoBroAct.sendAction(0);
                                        getDialog().dismiss();
                                        break;
                                    }
                                }
                            }

                            // No local match means the URL matched only a download task; the
                            // downloads screen is opened on its first page instead, with request
                            // code 1122.
                            if (!ss) {
                                Intent intent = new Intent(getContext(), VideoFilesAct.class);
                                intent.putExtra("position_viewpager", 0);
                                startActivityForResult(intent, 1122);
                                VideoBroAct.sendAction(0);
                                getDialog().dismiss();
                            }
                        }
                    });

                    // Re-download pauses and removes any matching task, deletes its file and the
                    // downloader's temp file, then drops any matching database row and its file,
                    // and finally starts a fresh task for the entry.
                    holder.redownloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (downloadTasks != null && downloadTasks.size() > 0) {
                                for (VideoEntry videoEntry: downloadTasks) {
                                    if (entry.url.equals(videoEntry.getUrl())) {
                                        int taskId = videoEntry.getId();

                                        FileDownloader.getImpl().pause(taskId);
                                        DownloadListManager.getInstance().removeEntry(videoEntry);

                                        File needToDeleteFile = new File(videoEntry.getPath());
                                        needToDeleteFile.delete();

                                        File needToDeleteFileTmp = new File(
                                                com.liulishuo.filedownloader.util.FileDownloadUtils.getTempPath(videoEntry.getPath()));
                                        needToDeleteFileTmp.delete();

                                        break;
                                    }
                                }
                            }

                            if (localVideos != null && localVideos.size() > 0) {
                                for (VideoEntry videoEntry: localVideos) {
                                    if (entry.url.equals(videoEntry.getUrl())) {
                                        // remove from local database
                                        VideoDatabase.getInstance(getContext()).deleteVideo(videoEntry);

                                        // delete the local file too
                                        File needToDeleteFile = new File(videoEntry.getPath());
                                        needToDeleteFile.delete();

                                        break;
                                    }
                                }
                            }

                            // start download at once
                            com.liulishuo.filedownloader.BaseDownloadTask downloadTask = VideoFileUtils.createDownloadTask(
                                    DownloadListManager.getInstance().createEntry(entry, settings), settings);
                            DownloadListManager.getInstance().addTask(downloadTask);
                            downloadTask.start();

                            // show toast
                            VideoFileUtils.showStyledToast(getContext(), getString(R.string.video_start_downloading), R.drawable.toast_background);

                            // Posts action 1 and then action 0, the same order the plain download
                            // button uses before its extra action 4.
                            VideoBroAct.sendAction(1);
                            VideoBroAct.sendAction(0);

                            // dismiss the suggestion list
                            getDialog().dismiss();
                        }
                    });
                } else {
                    // Size text rules: "-1" shows blank, any other non-empty value is parsed as a
                    // byte count and formatted with the SI flag set, and null or empty shows the
                    // loading string.
                    if (entry.size != null && !entry.size.isEmpty()) {
                        if (entry.size.equals("-1")) {
                            holder.sizeView.setText("");
                        } else {
                            holder.sizeView.setText(VideoFileUtils.formatFileSizeSi(Long.parseLong(entry.size), true));
                        }
                    } else {
                        holder.sizeView.setText(getString(R.string.video_loading));
                    }
                    holder.sizeView.setVisibility(View.VISIBLE);
                    // The 2x button is only made visible here; with the flag off, it keeps the
                    // GONE state set at inflation or by the listed branch.
                    if (AppConfig.showDownload2x) {
                        holder.download2xButton.setVisibility(View.VISIBLE);
                    }
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.downloadedIcon.setVisibility(View.INVISIBLE);
                    holder.redownloadButton.setVisibility(View.GONE);
                    holder.playButton.setVisibility(View.GONE);

                    // Builds a download entry from this cache entry and the injected settings,
                    // registers the task with DownloadListManager and starts it before giving the
                    // user feedback.
                    holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // start download at once
                            com.liulishuo.filedownloader.BaseDownloadTask downloadTask = VideoFileUtils.createDownloadTask(
                                    DownloadListManager.getInstance().createEntry(entry, settings), settings);
                            DownloadListManager.getInstance().addTask(downloadTask);
                            downloadTask.start();

                            // show toast
                            VideoFileUtils.showStyledToast(getContext(), getString(R.string.video_start_downloading), R.drawable.toast_background);

                            VideoBroAct.sendAction(1);
                            VideoBroAct.sendAction(0);
                            VideoBroAct.sendAction(4);

                            // dismiss the suggestion list
                            getDialog().dismiss();
                        }
                    });

                    // The 2x button starts nothing; it only closes the dialog.
                    holder.download2xButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getDialog().dismiss();
                        }
                    });
                }

            }

            return convertView;
        }

        /**
         * Views of a single row, found once at inflation and reused through the row's tag.
         */
        class ViewHolder{
            private TextView qualityView;
            private TextView sizeView;
            private ImageView downloadedIcon;
            private ImageView playButton;
            private ImageView downloadButton;
            private ImageView download2xButton;
            private ImageView redownloadButton;
        }
    }
}
