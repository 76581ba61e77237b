/*
 * Shows downloads still in progress in a RecyclerView, reading rows by position from
 * DownloadListManager. When binding, each row is registered with the manager and drawn according
 * to FileDownloader's status for its url and path; an errored task is rebuilt and restarted. The
 * action button pauses or starts according to its tag. The delete dialog pauses the task and
 * removes its task, entry, notification and temp file. Edit mode replaces the delete button with a
 * checkbox and hides the website and action buttons.
 */
package com.telnolia.videoligg.videodxh.lists;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.all.video.downloader.free.download.R;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.telnolia.videoligg.AppConfig;
import com.telnolia.videoligg.VideoBroApp;
import com.telnolia.videoligg.config.DownloadConfig;
import com.telnolia.videoligg.telnolia.videoacty.VideoBroAct;
import com.telnolia.videoligg.videodxh.VideoFilesAct;
import com.telnolia.videoligg.cache.AdHelper;
import com.telnolia.videoligg.cache.VideoFileUtils;
import com.telnolia.videoligg.videodxh.download.DownloadListManager;
import com.telnolia.videoligg.videodxh.download.VideoEntry;
import com.telnolia.videoligg.videodxh.download.VideoItemHolder;
import com.telnolia.videoligg.videodxh.notification.NotificationHelper;

import java.io.File;

/**
 * Lists active downloads by position from DownloadListManager.entries; the rows get their live
 * progress through the manager, which is given each bound holder.
 */
public class ProgressFragment extends Fragment {
    /**
     * Assigned in onCreate by ProgressFragmentMembersInjector. It is passed to createDownloadTask
     * whenever a download is rebuilt, both on error and when Start is tapped.
     */
    DownloadConfig settings;

    /**
     * Created in onCreateView, so it is null until the view exists; setEditMode checks for that.
     */
    public ProgressAdapter adapter;

    /**
     * Read when a row is binding and in the row click listener, so a change applies after
     * setEditMode rebinds the rows.
     */
    private boolean editMode = false;

    /**
     * Stores pageIndex under "index" in the arguments, which the framework keeps when it recreates
     * the fragment.
     */
    public static ProgressFragment newInstance(int pageIndex) {
        ProgressFragment pageFra = new ProgressFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", pageIndex);
        pageFra.setArguments(bundle);
        return pageFra;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.video_fra_pro,
                container, false);
        RecyclerView recyclerView = (RecyclerView)
                view.findViewById(R.id.video_recycler_view_progress);
        adapter = new ProgressAdapter();
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);

        LinearLayout adContainer = (LinearLayout) view.findViewById(R.id.video_ll_ads_container);
        // The banner is decided once, when the view is built: it shows for 0 or 1 downloads when
        // ads are on.
        if (adapter.getItemCount() <= 1 && AppConfig.showAds) {
            adContainer.setVisibility(View.VISIBLE);
            AdHelper.showFbBannerAd(adContainer, VideoBroAct.progressBannerId);
        } else {
            adContainer.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoBroApp.getAppComponent().inject(this);
    }

    /**
     * Clears the selected flag on every entry in the manager, whether edit mode is turning on or
     * off, and then rebinds all rows if the adapter exists.
     */
    public void setEditMode(boolean edit) {
        editMode = edit;

        DownloadListManager downloadList = DownloadListManager.getInstance();
        // reset all items selected status
        for (VideoEntry cursor : downloadList.entries) {
            cursor.setSelected(false);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    public class ProgressAdapter
            extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(
                ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public VideoItemHolder createItemHolder(ViewGroup parent, int viewType) {
            VideoItemHolder holder = new VideoItemHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.video_item_pro_fil, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((VideoItemHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // The count comes from getCount, while bindItem reads entries.get(position) directly.
            return DownloadListManager.getInstance().getCount();
        }

        /**
         * The entry and position are captured at bind time. The pause, start and delete listeners
         * instead read holder.taskId and holder.taskPosition when clicked, which reflect the
         * holder's latest bindTask.
         */
        public void bindItem(final VideoItemHolder holder, final int position) {
            final VideoEntry entry = DownloadListManager.getInstance().entries.get(position);
            holder.bindTask(entry.getId(), position);
            holder.nameText.setText(entry.getName());
            VideoBroApp.getInstance().thumbnailLoader
                    .with(getContext())
                    .load(entry.getPath())
                    .into(holder.thumbnail)
                    .kind("micro")
                    .start();

            // Until the manager reports ready, the row shows only the loading text and is not
            // registered for progress updates.
            if (DownloadListManager.getInstance().isReady()) {
                // Registers this holder under its task id so the manager can push later progress
                // into this row.
                DownloadListManager.getInstance().updateViewHolder(holder.taskId, holder);
                final byte status = FileDownloader.getImpl().getStatus(entry.getUrl(), entry.getPath());

                // Pending, started, connected and progress states are drawn as downloading, using
                // the manager's byte counts. Statuses the manager says have no progress are drawn
                // with 0 of 0. Error triggers a restart, and any other status is drawn as not
                // downloading with the current counts.
                if (status == FileDownloadStatus.pending || status == FileDownloadStatus.started || status == FileDownloadStatus.connected) {
                    holder.updateDownloading(status,
                            DownloadListManager.getInstance().getSoFar(entry.getId()),
                            DownloadListManager.getInstance().getTotal(entry.getId()));
                } else if (DownloadListManager.getInstance().hasNoProgress(status)) {
                    holder.updateNotDownloading(status, 0, 0);
                } else if (status == FileDownloadStatus.progress) {
                    holder.updateDownloading(status,
                            DownloadListManager.getInstance().getSoFar(entry.getId()),
                            DownloadListManager.getInstance().getTotal(entry.getId()));
                } else if (status == FileDownloadStatus.error) {
                    // recreate the task and start it again
                    com.liulishuo.filedownloader.BaseDownloadTask task = VideoFileUtils.createDownloadTask(entry, settings);
                    DownloadListManager.getInstance().addTask(task);
                    DownloadListManager.getInstance().updateViewHolder(holder.taskId, holder);
                    DownloadListManager.getInstance().startTask(task);
                } else {
                    holder.updateNotDownloading(
                            status, DownloadListManager.getInstance().getSoFar(entry.getId()),
                            DownloadListManager.getInstance().getTotal(entry.getId()));
                }
            } else {
                holder.statusText.setText(getString(R.string.video_loading));
            }

            // The name sits left of the visible control. Fresh params on each bind replace the
            // rules from the holder's previous binding.
            RelativeLayout.LayoutParams params;
            if (editMode) {
                holder.deleteButton.setVisibility(View.GONE);
                holder.selectBox.setVisibility(View.VISIBLE);
                params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.LEFT_OF, holder.selectBox.getId());
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                holder.nameText.setLayoutParams(params);
                holder.selectBox.setChecked(entry.isSelected());
                // INVISIBLE rather than GONE keeps the space of these buttons, so the row layout
                // does not shift when edit mode toggles.
                holder.websiteButton.setVisibility(View.INVISIBLE);
                holder.actionButton.setVisibility(View.INVISIBLE);
            } else {
                params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.LEFT_OF, holder.deleteButton.getId());
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                holder.nameText.setLayoutParams(params);
                holder.selectBox.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.websiteButton.setVisibility(View.VISIBLE);
                holder.actionButton.setVisibility(View.VISIBLE);
            }

            // set up onClickListeners
            holder.actionButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The action is chosen by the button's tag. "Pause" pauses by task id,
                            // "Start" rebuilds the task and starts it, and a null or any other tag
                            // does nothing.
                            final String tag = (String) v.getTag();
                            if (tag == null) {
                                return;
                            }

                            if (tag.equals("Pause")) {
                                FileDownloader.getImpl().pause(holder.taskId);
                            } else if (tag.equals("Start")) {
                                // Start looks the task up by holder.taskPosition rather than using
                                // the captured entry. It then goes through the same add, register
                                // and start steps as the error path.
                                final VideoEntry task = DownloadListManager.getInstance()
                                        .getTask(holder.taskPosition);
                                com.liulishuo.filedownloader.BaseDownloadTask video = VideoFileUtils.createDownloadTask(task, settings);
                                DownloadListManager.getInstance().addTask(video);
                                DownloadListManager.getInstance().updateViewHolder(holder.taskId, holder);
                                DownloadListManager.getInstance().startTask(video);
                            }
                        }
                    });
            holder.deleteButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Dialog deleteDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                            deleteDialog.setContentView(R.layout.video_dia_del);
                            deleteDialog.findViewById(R.id.video_btn_cancel)
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            deleteDialog.dismiss();
                                        }
                                    });
                            deleteDialog.findViewById(R.id.video_btn_delete)
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The download is paused first. Then its task, its
                                            // notification and the entry at holder.taskPosition
                                            // are removed, and the temp file is deleted.
                                            // Afterwards, later rows are rebound using the
                                            // captured position; for example, deleting row 0 of 3
                                            // calls notifyItemRemoved(0) and then
                                            // notifyItemRangeChanged(0, 2).
                                            FileDownloader.getImpl().pause(holder.taskId);
                                            DownloadListManager.getInstance()
                                                    .removeTask(holder.taskId);
                                            NotificationHelper.getNotificationManager().cancel(holder.taskId);
                                            DownloadListManager.getInstance().removeEntry(
                                                    DownloadListManager.getInstance().getTask(holder.taskPosition));
                                            // The file at the path derived from the entry's path
                                            // through getTempPath is deleted; the result of delete is
                                            // ignored.
                                            new File(FileDownloadUtils.getTempPath(
                                                    entry.getPath())).delete();
                                            ProgressAdapter.this.notifyItemRemoved(position);
                                            notifyItemRangeChanged(position, getItemCount());
                                            deleteDialog.dismiss();
                                        }
                                    });
                            deleteDialog.show();
                        }
                    });
            holder.websiteButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Create the return intent
                            Intent i = new Intent();
                            // Returns the entry's page to the activity that started the host,
                            // under "this_is_new_url" with RESULT_OK, and finishes the host.
                            i.putExtra("this_is_new_url",
                                    entry.getPage());
                            getActivity().setResult(Activity.RESULT_OK, i);
                            getActivity().finish();
                        }
                    });
            holder.itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Row taps act only in edit mode: they toggle the selection and ask
                            // the host VideoFilesAct to refresh its title. Outside edit mode a tap
                            // does nothing.
                            if (editMode) {
                                entry.setSelected(!entry.isSelected());
                                holder.selectBox.setChecked(entry.isSelected());
                                ((VideoFilesAct) getActivity()).updateProgressTitle();
                            }
                        }
                    });
        }
    }
}
