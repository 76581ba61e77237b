/*
 * Shows finished downloads from VideoDatabase in a RecyclerView. The adapter keeps no list of its
 * own: every count and every bind reads the database's video list by position. Each row shows a
 * name, a size, and a thumbnail and icon chosen by file type. A menu on each row opens share,
 * rename, source page, location and delete dialogs. setEditMode is called from outside and
 * switches rows to checkboxes, so that taps toggle selection and the hosting VideoFilesAct
 * refreshes its title. The settings field is filled during onCreate and is read by the delete
 * dialog.
 */
package com.telnolia.videoligg.videodxh.lists;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.all.video.downloader.free.download.R;
import com.telnolia.videoligg.AppConfig;
import com.telnolia.videoligg.VideoBroApp;
import com.telnolia.videoligg.config.DownloadConfig;
import com.telnolia.videoligg.telnolia.videoacty.VideoBroAct;
import com.telnolia.videoligg.videodxh.VideoFilesAct;
import com.telnolia.videoligg.videodxh.VideoVidAct;
import com.telnolia.videoligg.cache.AdHelper;
import com.telnolia.videoligg.cache.DurationLoader;
import com.telnolia.videoligg.cache.FileTypeChecker;
import com.telnolia.videoligg.cache.VideoFileUtils;
import com.telnolia.videoligg.videodxh.database.VideoDatabase;
import com.telnolia.videoligg.videodxh.download.VideoEntry;
import com.telnolia.videoligg.videodxh.download.VideoItemHolder;
import com.telnolia.videoligg.videodxh.notification.NotificationHelper;

import java.io.File;

public class FinishedFragment extends Fragment {
    /**
     * Assigned by FinishedFragmentMembersInjector when onCreate injects the fragment, and null
     * before that. Its only use here is as the argument to getStorageUsageText when a delete
     * dialog opens.
     */
    DownloadConfig settings;

    /**
     * Public so the host can reach it. It is created fresh in each onCreateView, so it is null
     * until the first view exists; setEditMode checks for that.
     */
    public FinishedAdapter adapter;

    /**
     * Read when a row is bound and again inside each row's click listener. A change therefore
     * reaches the visible rows only after they are rebound, which setEditMode forces with
     * notifyDataSetChanged.
     */
    private boolean editMode = false;

    /**
     * The page index goes into the arguments bundle under "index", which the framework keeps when
     * it recreates the fragment.
     */
    public static FinishedFragment newInstance(int pageIndex) {
        FinishedFragment pageFra = new FinishedFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", pageIndex);
        pageFra.setArguments(bundle);
        return pageFra;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.video_fra_fin,
                container, false);
        RecyclerView recyclerView = (RecyclerView)
                view.findViewById(R.id.video_recycler_view_finished);
        adapter = new FinishedAdapter();
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);

        LinearLayout adContainer = (LinearLayout) view.findViewById(R.id.video_ll_ads_container);
        // The banner is decided once, when the view is built: it shows if there are 0 or 1
        // finished items and ads are on, and it is hidden if there are 2 or more. It is not
        // re-evaluated when the list later changes.
        if (adapter.getItemCount() <= 1 && AppConfig.showAds) {
            adContainer.setVisibility(View.VISIBLE);
            AdHelper.showFbBannerAd(adContainer, VideoBroAct.finishedBannerId);
        } else {
            adContainer.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills settings through the app component; it must run before any delete dialog reads
        // storage usage from it, which onCreate guarantees because it precedes onCreateView.
        VideoBroApp.getAppComponent().inject(this);
    }

    /**
     * Clears the selected flag on every stored video, both when entering and when leaving edit
     * mode, so each session starts with nothing checked. It then rebinds all rows so the checkbox
     * and menu button swap. If the view does not exist yet, only the flags are reset.
     */
    public void setEditMode(boolean edit) {
        editMode = edit;

        // reset all items selected status
        for (VideoEntry taskInfo : VideoDatabase.getInstance(getContext()).getVideos()) {
            taskInfo.setSelected(false);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Positions index straight into VideoDatabase's list, so any change to that list has to be
     * followed by a notify call, or rows and positions stop matching.
     */
    public class FinishedAdapter
            extends RecyclerView.Adapter {
        /**
         * One dialog field is shared by all rows. Opening a menu dismisses one that is still
         * showing, and every menu action dismisses whatever dialog this field currently holds.
         */
        private Dialog menuDialog = null;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(
                ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        /**
         * viewType is ignored, so every row uses the same item layout.
         */
        public VideoItemHolder createItemHolder(ViewGroup parent, int viewType) {
            VideoItemHolder holder = new VideoItemHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.video_item_fin_fil, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((VideoItemHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // Queries the database on every call, so the count reflects a deletion as soon as
            // deleteVideo returns.
            return VideoDatabase.getInstance(getContext()).getVideos().size();
        }

        /**
         * The entry and position are captured by the listeners as they were at bind time. After a
         * rename or delete, the notify calls rebind the affected rows so their listeners get
         * current positions.
         */
        public void bindItem(VideoItemHolder holder, int position) {
            // This becomes inSampleSize for image thumbnails. A value of 4 keeps every fourth
            // pixel in each direction, so a 4000x3000 photo decodes to 1000x750 and uses one
            // sixteenth of the memory.
            final int FIN_THUMB_SCALE = 4;
            final VideoEntry entry = VideoDatabase.getInstance(getContext())
                    .getVideos().get(position);
            holder.nameText.setText(entry.getName());
            // The size is stored as a string of bytes and parsed with Long.parseLong, which throws
            // on a non-numeric value. A null or empty size skips this block, so sizeText is not
            // set.
            if (entry.getSize() != null && !entry.getSize().isEmpty()) {
                String fileSize = VideoFileUtils.formatFileSizeSi(
                        Long.parseLong(entry.getSize()), true);
                holder.sizeText.setText(fileSize);
            }
            final File file = new File(entry.getPath());
            // Video and audio files share the video icon, show the duration view, and load a
            // "micro" thumbnail through the app-wide thumbnailLoader. The duration is filled by a
            // DurationLoader, which is given the row's duration view and the file.
            if (FileTypeChecker.getInstance().isVideo(entry.getName())
                    || FileTypeChecker.getInstance().isAudio(entry.getName())) {
                holder.typeIcon.setImageResource(R.drawable.ic_video_size);
                holder.durationText.setVisibility(View.VISIBLE);
                new DurationLoader(holder.durationText)
                        .execute(file);
                VideoBroApp.getInstance().thumbnailLoader
                        .with(getContext())
                        .load(entry.getPath())
                        .into(holder.thumbnail)
                        .kind("micro")
                        .start();
            } else if (FileTypeChecker.getInstance().isImage(entry.getName())) {
                holder.durationText.setVisibility(View.INVISIBLE);
                holder.typeIcon.setImageResource(R.drawable.ic_image_black_24dp);
                // Images are decoded during the bind call at a quarter of each dimension.
                // BitmapFactory.decodeFile returns null for an unreadable file, and
                // setImageBitmap(null) then empties the view. Anything thrown is only printed.
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = FIN_THUMB_SCALE;
                    options.inJustDecodeBounds = false;
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    holder.thumbnail.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // APKs get the Android icon and all other files get a generic icon. The thumbnail
                // is set to null so a reused holder does not keep the previous row's image.
                if (FileTypeChecker.getInstance().isApk(entry.getName())) {
                    holder.typeIcon.setImageResource(R.drawable.ic_android_black_24dp);
                } else {
                    holder.typeIcon.setImageResource(R.drawable.ic_file_black_24dp);
                }
                holder.thumbnail.setImageDrawable(null);
                holder.durationText.setVisibility(View.INVISIBLE);
            }

            // The name is laid out left of whichever control is visible, the checkbox in edit mode
            // or the menu button otherwise, so it does not run under that control. New params are
            // built on each bind, which drops the rules from the holder's last binding.
            RelativeLayout.LayoutParams params;
            if (editMode) {
                holder.selectBox.setChecked(entry.isSelected());
                holder.menuButton.setVisibility(View.GONE);
                holder.selectBox.setVisibility(View.VISIBLE);
                params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.LEFT_OF, holder.selectBox.getId());
            } else {
                holder.menuButton.setVisibility(View.VISIBLE);
                holder.selectBox.setVisibility(View.GONE);
                params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.LEFT_OF, holder.menuButton.getId());
            }
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            holder.nameText.setLayoutParams(params);

            // set up onClickListeners
            holder.menuButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (menuDialog != null && menuDialog.isShowing()) {
                                menuDialog.dismiss();
                            }
                            menuDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                            menuDialog.setContentView(R.layout.video_dia_menu_item_fin);
                            menuDialog.findViewById(R.id.video_d_share)
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            VideoFileUtils.shareVideo(getContext(), entry);
                                            menuDialog.dismiss();
                                        }
                                    });
                            menuDialog.findViewById(R.id.video_d_rename)
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The menu closes first. Nothing more happens if the
                                            // entry is null or its file no longer exists on disk,
                                            // for example after it was removed outside the app.
                                            menuDialog.dismiss();
                                            if (entry == null) {
                                                return;
                                            }
                                            final File file = new File(entry.getPath());
                                            if (!file.exists()) {
                                                return;
                                            }

                                            // The keyboard is forced open before the rename dialog
                                            // appears. Both buttons hide it again using the edit
                                            // field's window token. Taps outside the dialog cannot
                                            // close it, so the buttons are its intended exits.
                                            final InputMethodManager inputManager
                                                    = (android.view.inputmethod
                                                    .InputMethodManager) getActivity()
                                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                                            inputManager.toggleSoftInput(
                                                    InputMethodManager.SHOW_FORCED, 0);
                                            final Dialog renameDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                                            renameDialog.setCanceledOnTouchOutside(false);
                                            renameDialog.setContentView(R.layout.video_dia_fin_ren);
                                            final EditText text = ((EditText) renameDialog
                                                    .findViewById(R.id.video_edit_file_name));
                                            // The name is split at its last dot so only the base
                                            // name can be edited and the extension is kept. A name
                                            // without a dot is edited whole, with no extension.
                                            final int dot = entry.getName().lastIndexOf(".");
                                            // Example: "clip.final.mp4" has its last dot at index
                                            // 10, so the base is "clip.final" and the extension is
                                            // ".mp4". "README" has no dot, so the base is "README"
                                            // and the extension is empty.
                                            final String originFileName = dot < 0 ? entry.getName() : entry.getName().substring(0, dot);
                                            final String originFileExt = dot < 0 ? "" : entry.getName().substring(dot);
                                            final String parentDir = file.getParent();
                                            text.setText(originFileName);
                                            // Puts the cursor after the base name, ready for
                                            // typing.
                                            text.setSelection(originFileName.length());
                                            renameDialog.findViewById(R.id.video_btn_cancel)
                                                    .setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            inputManager.hideSoftInputFromWindow(
                                                                    text.getWindowToken(), 0);
                                                            renameDialog.dismiss();
                                                        }
                                                    });
                                            renameDialog.findViewById(R.id.video_btn_rename)
                                                    .setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // The typed name passes through cleanFileName before
                                                            // the file is renamed. If the rename fails, a toast
                                                            // appears and the dialog stays open so the user can
                                                            // try again, and the entry is left unchanged.
                                                            String newFileName = VideoFileUtils
                                                                    .cleanFileName(text.getText().toString());
                                                            boolean ret = VideoFileUtils.renameDownloadFile(
                                                                    parentDir, originFileName, newFileName, originFileExt);
                                                            if (!ret) {
                                                                Toast.makeText(getContext(), getString(
                                                                        R.string.video_error_rename),
                                                                        Toast.LENGTH_LONG).show();
                                                                return;
                                                            }
                                                            // After a successful file rename, the entry's name
                                                            // and path are rebuilt from the kept directory and
                                                            // extension. For example, "/dl/clip.mp4" renamed to
                                                            // "movie" becomes "/dl/movie.mp4". The entry is
                                                            // saved to the database before the row is rebound.
                                                            entry.setName(newFileName + originFileExt);
                                                            entry.setPath(
                                                                    parentDir + File.separator + newFileName + originFileExt);
                                                            VideoDatabase.getInstance(getContext())
                                                                    .updateVideo(entry);
                                                            notifyItemChanged(position);
                                                            // hide soft input
                                                            inputManager.hideSoftInputFromWindow(
                                                                    text.getWindowToken(), 0);
                                                            renameDialog.dismiss();
                                                        }
                                                    });
                                            renameDialog.show();
                                        }
                                    });
                            menuDialog.findViewById(R.id.video_d_website)
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Sends the entry's page back to whichever activity
                                            // started the host, under "this_is_new_url" with
                                            // RESULT_OK, and then finishes the host activity.
                                            menuDialog.dismiss();
                                            // Create the return intent
                                            Intent i = new Intent();
                                            i.putExtra("this_is_new_url",
                                                    entry.getPage());
                                            getActivity().setResult(
                                                    Activity.RESULT_OK, i);
                                            getActivity().finish();
                                        }
                                    });
                            menuDialog.findViewById(R.id.video_d_location)
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            menuDialog.dismiss();
                                            // Shows the entry's full path. OK just closes the
                                            // dialog, and Copy puts the path on the clipboard
                                            // through VideoBroApp.copyToClipboard and then closes
                                            // it.
                                            final Dialog locDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                                            locDialog.setContentView(R.layout.video_dia_fin_loc);
                                            ((TextView) locDialog.findViewById(R.id.video_path_location))
                                                    .setText(entry.getPath());
                                            locDialog.findViewById(R.id.video_btn_ok)
                                                    .setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            locDialog.dismiss();
                                                        }
                                                    });

                                            locDialog.findViewById(R.id.video_btn_copy)
                                                    .setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            VideoBroApp.copyToClipboard(getContext(), entry.getPath());
                                                            locDialog.dismiss();
                                                        }
                                                    });

                                            locDialog.show();
                                        }
                                    });
                            menuDialog.findViewById(R.id.video_d_delete)
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            menuDialog.dismiss();

                                            final Dialog deleteDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                                            deleteDialog.setContentView(R.layout.video_dia_del);
                                            TextView memoryText = (TextView) deleteDialog.findViewById(R.id.video_tv_memory_dialog);
                                            // The storage line is filled from the injected
                                            // settings. It is made visible only when the text is
                                            // non-empty; otherwise the layout's own visibility
                                            // stays.
                                            String memory = VideoFileUtils.getStorageUsageText(getActivity(), settings);
                                            if (!TextUtils.isEmpty(memory)) {
                                                memoryText.setText(memory);
                                                memoryText.setVisibility(View.VISIBLE);
                                            }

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
                                                            // Cancels the notification keyed by the entry's id
                                                            // and removes the entry from the database. The row
                                                            // is then removed and the rows after it are rebound.
                                                            // For example, deleting position 2 of 5 calls
                                                            // notifyItemRemoved(2) and then
                                                            // notifyItemRangeChanged(2, 4), because the count is
                                                            // now 4.
                                                            NotificationHelper.getNotificationManager().cancel(entry.getId());

                                                            VideoDatabase.getInstance(getContext())
                                                                    .deleteVideo(entry);
                                                            FinishedAdapter.this.notifyItemRemoved(position);
                                                            notifyItemRangeChanged(position, getItemCount());
                                                            deleteDialog.dismiss();
                                                        }
                                                    });
                                            deleteDialog.show();
                                        }
                                    });
                            menuDialog.show();
                        }
                    });

            // In edit mode a tap only toggles the selection and asks the host to refresh its
            // title. The cast fails with ClassCastException unless the host is a VideoFilesAct.
            holder.itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (editMode) {
                                entry.setSelected(!entry.isSelected());
                                holder.selectBox.setChecked(entry.isSelected());
                                ((VideoFilesAct) getActivity()).updateFinishedTitle();
                                return;
                            }
                            // Video and audio open in VideoVidAct unless
                            // AppConfig.useExternalPlayer is set. Every other file, and media when
                            // the external player is chosen, goes to VideoFileUtils.openVideoFile.
                            if (!AppConfig.useExternalPlayer && (FileTypeChecker.getInstance().isVideo(entry.getName())
                                    || FileTypeChecker.getInstance().isAudio(entry.getName()))) {
                                Intent intent = new Intent(getActivity(), VideoVidAct.class);
                                // The extra is the row's index into VideoDatabase's list at the
                                // time it was bound.
                                intent.putExtra("this_is_cur_video", position);
                                startActivity(intent);
                            } else {
                                VideoFileUtils.openVideoFile(getActivity(), entry);
                            }
                        }
                    });
        }
    }
}
