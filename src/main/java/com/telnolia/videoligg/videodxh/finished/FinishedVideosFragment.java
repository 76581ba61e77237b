/*
 * Shows finished downloads in a bottom-anchored dialog. Its RecyclerView reads straight from the
 * VideoDatabase list, so the adapter keeps no copy of its own. Every resume after the first starts
 * a LoadVideosTask, which ends by calling sendMessage(0); UpdateHandler then redraws the whole
 * list unless the fragment is paused. Each row shows the name, duration and thumbnail and asks
 * before deleting the file and row. Tapping a row asks a VideoVidAct host to play that index and
 * then closes the dialog.
 */
package com.telnolia.videoligg.videodxh.finished;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.all.video.downloader.free.download.R;
import com.telnolia.videoligg.VideoBroApp;
import com.telnolia.videoligg.videodxh.VideoVidAct;
import com.telnolia.videoligg.videodxh.database.LoadVideosTask;
import com.telnolia.videoligg.videodxh.database.VideoDatabase;
import com.telnolia.videoligg.cache.DurationLoader;
import com.telnolia.videoligg.videodxh.download.VideoEntry;

import java.io.File;

public class FinishedVideosFragment extends DialogFragment {

    /**
     * Null until onCreateView runs, which is why the handler checks it before use.
     */
    VideoAdapter adapter;
    /**
     * Read by UpdateHandler on the main thread to drop refreshes while the fragment is paused.
     */
    private boolean paused;
    private boolean created;

    /**
     * Static so LoadVideosTask can reach whichever instance last ran onCreate; it is replaced on every
     * onCreate and never cleared, so messages may go to a handler of an older instance.
     */
    private static Handler uiHandler;

    /**
     * Does nothing until onCreate has created a handler; the message id is passed as what, and only 0
     * is acted on.
     */
    public static void sendMessage(int id) {
        if (uiHandler != null) {
            // A null target is acceptable because Handler.sendMessage sets this handler as the
            // message's target.
            Message message = Message.obtain(null, id);
            uiHandler.sendMessage(message);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.video_fra_video_fin, container, false);
        RecyclerView videoRecycler = (RecyclerView) view.findViewById(R.id.video_recycler_video_finished);
        // The adapter holds no data; it reads VideoDatabase on every count and bind.
        adapter = new VideoAdapter();
        videoRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        videoRecycler.setAdapter(adapter);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the first resume so onResume skips the reload that creation itself does not need.
        created = true;
        paused = false;
        uiHandler = new UpdateHandler();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The window settings here need the dialog from getDialog(), which exists by this point; they make
        // it full width, content height, transparent and anchored to the bottom.
        super.onActivityCreated(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);

        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        // The style resource supplies the window's enter and exit animations.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.AnimationDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // The list is reloaded on every resume except the first one
        if (!created) {
            // The task's onPostExecute calls sendMessage(0), so the redraw comes after the reload
            // finishes.
            new LoadVideosTask(getContext()).execute();
        }
        // Cleared on every resume so that only the first is skipped: create, resume (no reload),
        // pause, resume (reload).
        created = false;
    }

    @Override
    public void onPause() {
        // Set before super so refresh messages arriving during the pause are dropped; onResume
        // sets it back and reloads the list.
        paused = true;
        super.onPause();
    }

    private class VideoAdapter extends RecyclerView.Adapter<VideoViewHolder> {
        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.video_item_video_fin, parent, false);
            return new VideoViewHolder(v);
        }

        @Override
        public int getItemCount() {
            // The count is taken from the shared list each time, so it changes as soon as
            // reloadVideos publishes a new list.
            return VideoDatabase.getInstance(FinishedVideosFragment.this.getContext()).getVideos().size();
        }

        @Override
        public void onBindViewHolder(VideoViewHolder vh, final int position) {
            // position indexes the shared list as it stands at bind time.
            final VideoEntry videoEntry = VideoDatabase.getInstance(FinishedVideosFragment.this.getContext()).getVideos().get(position);
            vh.fileNameView.setText(videoEntry.getName());
            // The text itself is left to DurationLoader, which receives this view and the file.
            vh.durationView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_video_size, 0, 0, 0);
            vh.durationView.setCompoundDrawablePadding(10);
            // Needs a non-null path; reloadVideos lists only entries whose file exists.
            File file = new File(videoEntry.getPath());
            new DurationLoader(vh.durationView).execute(file);

            // The thumbnail for the file path is requested from the app-wide thumbnailLoader and
            // drawn into thumbView.
            VideoBroApp.getInstance()
                    .thumbnailLoader
                    .with(FinishedVideosFragment.this.getContext())
                    .load(videoEntry.getPath())
                    .into(vh.thumbView)
                    .kind("micro")
                    .start();
            vh.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A separate dialog asks before deleting; Cancel only dismisses it, and
                    // nothing is removed.
                    final Dialog deleteDialog = new Dialog(FinishedVideosFragment.this.getActivity(), R.style.Theme_Dialog);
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
                                    // The row's place now, which an earlier removal without a
                                    // rebind may have moved from the position bound.
                                    int index = VideoDatabase.getInstance(FinishedVideosFragment.this.getContext()).getVideos().indexOf(videoEntry);
                                    // Removes the file, the row and the list entry.
                                    VideoDatabase.getInstance(FinishedVideosFragment.this.getContext()).deleteVideo(videoEntry);
                                    // Only this row is reported as removed, so the rows below move
                                    // up without a full rebind.
                                    notifyItemRemoved(index);
                                    deleteDialog.dismiss();
                                }
                            });
                    deleteDialog.show();
                }
            });

            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a VideoVidAct host is asked to play; the dialog closes in either case.
                    if (FinishedVideosFragment.this.getActivity() instanceof VideoVidAct) {
                        ((VideoVidAct) FinishedVideosFragment.this.getActivity()).playAt(
                                VideoDatabase.getInstance(FinishedVideosFragment.this.getContext()).getVideos().indexOf(videoEntry));
                    }
                    FinishedVideosFragment.this.getDialog().dismiss();
                }
            });
        }
    }

    private class VideoViewHolder extends RecyclerView.ViewHolder {

        private TextView fileNameView, durationView;
        private ImageView deleteView, thumbView;

        private VideoViewHolder(View itemView) {
            super(itemView);
            bindViews();
        }

        /**
         * Looks the id up within this row's view only.
         */
        private View findView(int id) {
            return itemView.findViewById(id);
        }

        private void bindViews() {
            fileNameView = (TextView) findView(R.id.video_file_name);
            deleteView = (ImageView) findView(R.id.video_delete);
            thumbView = (ImageView) findView(R.id.video_thumb);
            durationView = (TextView) findView(R.id.video_duration);
        }
    }

    /**
     * A non-static inner class, so it can read paused and adapter; the lint warning about such
     * handlers is suppressed.
     */
    @SuppressLint("HandlerLeak")
    class UpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // While the fragment is paused the message is dropped, not queued; onResume reloads
            // and triggers a fresh message instead.
            if (paused) {
                return;
            }

            // Message 0 refreshes the list
            switch (msg.what) {
                // Any other what value matches no case and is ignored.
                case 0:
                    if (adapter != null) {
                        // A full redraw, since the reloaded list can differ at any position.
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }
}
