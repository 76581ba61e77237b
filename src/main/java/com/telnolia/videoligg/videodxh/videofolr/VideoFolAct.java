/*
 * Lets the user pick a download folder from a tree of visible, writable directories and saves the
 * choice through DownloadConfig. onCreate lists the top-level folders of primary external storage
 * into parallel path and name lists. getFolderInter turns those lists into nodes up to two more
 * levels deep under an internal-storage root. An SD-card root is added when
 * VideoFileUtils.externalStoragePath is non-empty, but gets folders only below KitKat. Tapping a
 * node puts its path in the status bar, which the OK button later saves, and each root label
 * carries its free space measured with StatFs.
 */
package com.telnolia.videoligg.videodxh.videofolr;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.all.video.downloader.free.download.R;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;
import com.telnolia.videoligg.AppConfig;
import com.telnolia.videoligg.VideoBroApp;
import com.telnolia.videoligg.constants.FolderConstants;
import com.telnolia.videoligg.config.DownloadConfig;
import com.telnolia.videoligg.cache.VideoFileUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class VideoFolAct extends AppCompatActivity{

	private ViewGroup containerView;
	private TextView statusBar;
	private TreeNode folderExtSDCard;
	
	private AndroidTreeView tView;
	private TextView btn_ok_folder;
	private TextView note_location;
	/**
	 * Download folder saved before this screen opened; tapping a node with this same path leaves
	 * OK disabled, since saving it would change nothing.
	 */
	private String textPath;
	private String pathInter;
	private TreeNode storage;
	/**
	 * pathHeader and listDataHeader are parallel: index i holds the full path and the display name
	 * of the same top-level folder. getDir fills them and getFolderInter reads them; the ExtSDCard
	 * pair works the same way for the SD card.
	 */
	private List<String> pathHeader = new ArrayList<String>();
	private List<String> listDataHeader = new ArrayList<String>();
	private List<String> pathHeaderExtSDCard = new ArrayList<String>();
	private List<String> listDataHeaderExtSDCard = new ArrayList<String>();
	private String folder;
	/**
	 * Never assigned here, so it stays null and each Arrays.sort call falls back to File's natural
	 * pathname ordering.
	 */
	private Comparator<? super File> comparator;
	private int counter = 0;

	/**
	 * Package-private so the injector in this package can assign it; it stays null until inject
	 * runs in onCreate.
	 */
	DownloadConfig mPreferenceManager;

	/**
	 * The status bar text is the selection that OK later saves. OK is enabled only when the tapped
	 * path differs from textPath, and the note shows the internal-storage text when the path
	 * contains pathInter, otherwise the SD-card text.
	 */
	private TreeNode.TreeNodeClickListener nodeClickListener = new TreeNode.TreeNodeClickListener() {
		@Override
		public void onClick(TreeNode node, Object value) {
			final IconTreeItemHolder.IconTreeItem item = (IconTreeItemHolder.IconTreeItem) value;
			statusBar.setText(item.path);
			if(!textPath.equals(item.path)){
				btn_ok_folder.setAlpha(1.0F);
				btn_ok_folder.setEnabled(true);
			}else{
				btn_ok_folder.setAlpha(0.5F);
				btn_ok_folder.setEnabled(false);
			}
			if(item.path.contains(pathInter)){
				note_location.setText(noteStorage(VideoFolAct.this,false));
			}else{
				note_location.setText(noteStorage(VideoFolAct.this,true));
			}
		}
	};

	private TreeNode.TreeNodeLongClickListener nodeLongClickListener = new TreeNode.TreeNodeLongClickListener() {
		@Override
		public boolean onLongClick(TreeNode node, Object value) {
			final IconTreeItemHolder.IconTreeItem item = (IconTreeItemHolder.IconTreeItem) value;
			return true;
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Must run before textPath is read below, because mPreferenceManager is null until
		// injected.
		VideoBroApp.getAppComponent().inject(this);
		setContentView(R.layout.video_act_fol);
		folder = "VideoDownloader";
		pathInter = Environment.getExternalStorageDirectory().toString();
		loadGui();
		// Fills pathHeader and listDataHeader, which must happen before getFolderInter, since that
		// method builds nodes only from those lists.
		getDir(pathInter);

		textPath = mPreferenceManager.getDownloadFolder();
		if(textPath.equals(VideoFileUtils.externalStoragePath)){
			note_location.setText(noteStorage(VideoFolAct.this,true));
		}else{
			note_location.setText(noteStorage(VideoFolAct.this,false));
		}
		TreeNode root = TreeNode.root();
		// When no SD path is known, folderExtSDCard stays null and the tree gets just the internal
		// root.
		if(!VideoFileUtils.externalStoragePath.isEmpty()){
			String avaliableESC = getFreeSpace(false);
			String extractIC = "";
			// getFreeSpace returns an empty string on failure, which drops the " (... available )"
			// suffix from the label.
			if(!avaliableESC.isEmpty()){
				extractIC = " ("+avaliableESC + " " + getResources().getString(R.string.video_fd_avaliable) + " )";
			}
            folderExtSDCard = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.video_ic_sd_card,
                    getResources().getString(R.string.video_sl_sd_card) + extractIC, VideoFileUtils.externalStoragePath,
                    2));
		}

		String avaliableIS = getFreeSpace(true);
		String extractIC = "";
		if(!avaliableIS.isEmpty()){
			extractIC = " ("+avaliableIS + " " + getResources().getString(R.string.video_fd_avaliable) + " )";
		}
		storage = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.video_ic_phone2,
				getResources().getString(R.string.video_fd_internal_storage) + extractIC, pathInter,
				1));

		getFolderInter(storage);
		TreeNode[] treeNodes = null;
		if(folderExtSDCard != null){
			// SD card folders are only listed below KitKat
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
				getDirExtSDCard(VideoFileUtils.externalStoragePath);
				getFolderExtSDCard(folderExtSDCard);
			}
			treeNodes = new TreeNode[] { storage, folderExtSDCard};
		}else{
			treeNodes = new TreeNode[] { storage};
		}
		root.addChildren(treeNodes);
		tView = new AndroidTreeView(this, root);
		tView.setDefaultAnimation(true);
		tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
		tView.setDefaultViewHolder(IconTreeItemHolder.class);
		tView.setDefaultNodeClickListener(nodeClickListener);
		containerView.addView(tView.getView());

		// Restores the expansion state saved under the same "tState" key, applied after the tree
		// has been rebuilt above.
		if (savedInstanceState != null) {
			String state = savedInstanceState.getString("tState");
			if (!TextUtils.isEmpty(state)) {
				tView.restoreState(state);
			}
		}
		boolean isDarkTheme = AppConfig.isDarkTheme;

	}

	/**
	 * Keeps only entries that are directories, not hidden, and both readable and writable. A null
	 * result from listFiles, for a missing or unreadable path, leaves the lists unchanged.
	 */
	private void getDir(String dirPath){
		File f = new File(dirPath);
		File[] files = f.listFiles();
		if (files != null) {
			Arrays.sort(files, comparator);
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if(!file.isHidden() && file.canRead() && file.canWrite()){
					if (!file.isFile() &&file.isDirectory()){
						pathHeader.add(file.getPath());
						listDataHeader.add(file.getName());
					}
				}
			}
		}
	}

	private void getDirExtSDCard(String dirPathExtSDCard){
		// If the SD path ends in the folder name, its parent is listed instead, so
		// "/storage/X/VideoDownloader" lists "/storage/X". With no slash, lastIndexOf returns -1
		// and the whole string is compared.
		String lastFolder = dirPathExtSDCard.substring(dirPathExtSDCard.lastIndexOf("/") + 1);
		if(lastFolder.equals(folder)){
			dirPathExtSDCard = dirPathExtSDCard.substring(0, dirPathExtSDCard.lastIndexOf("/"));
		}

		File f = new File(dirPathExtSDCard);
		File[] files = f.listFiles();
		if (files != null) {
			Arrays.sort(files, comparator);
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if(!file.isHidden() && file.canRead() && file.canWrite()){
					if (!file.isFile() &&file.isDirectory()){
						pathHeaderExtSDCard.add(file.getPath());
						listDataHeaderExtSDCard.add(file.getName());
					}
				}
			}
		}
	}

	private void fillDownloadsFolder(TreeNode folder) {
		TreeNode documents = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.video_ic_folder, "Downloads" + counter++, null));
		folder.addChild(documents);
		if (counter < 5) {
			fillDownloadsFolder(documents);
		}
	}

	/**
	 * Builds one node per top-level folder, with qualifying subfolders and their subfolders
	 * beneath it, and applies getDir's filter again at each level. A second-level node is attached
	 * only if listing its own children succeeds. A top-level node is attached only if its listing
	 * succeeds, so folders that cannot be listed drop out of the tree.
	 */
	private void getFolderInter(TreeNode storage) {
		for (int i = 0; i < listDataHeader.size(); i++) {
			TreeNode folderRoot = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.video_ic_folder,
					listDataHeader.get(i), pathHeader.get(i)));
			List<String> pathList = new ArrayList<String>();
			List<String> nameList = new ArrayList<String>();

			File dir = new File(pathHeader.get(i));
			File[] files = dir.listFiles();
			if (files != null) {
				Arrays.sort(files, comparator);

				for (int j = 0; j < files.length; j++) {
					File file = files[j];
					if(!file.isHidden() && file.canRead() && file.canWrite()){
						if (!file.isFile() && file.isDirectory()){
							pathList.add(file.getPath());
							nameList.add(file.getName());
							TreeNode subfolderRoot = new TreeNode(new IconTreeItemHolder.IconTreeItem(
									R.string.video_ic_folder, file.getName(), file.getPath()));
							File childf = new File(file.toString());
							File[] fileList = childf.listFiles();
							if (fileList != null) {
								Arrays.sort(fileList, comparator);

								for (int k = 0; k < fileList.length; k++) {
									File fileChilds = fileList[k];
									if(!fileChilds.isHidden() && fileChilds.canRead() && fileChilds.canWrite()){
										if (!fileChilds.isFile() && fileChilds.isDirectory()){
											TreeNode childe = new TreeNode(new IconTreeItemHolder.IconTreeItem(
													R.string.video_ic_folder, fileChilds.getName(),
													fileChilds.getPath()));
											subfolderRoot.addChild(childe);
										}
									}
								}
								folderRoot.addChild(subfolderRoot);
							}
						}
					}
				}
				storage.addChildren(folderRoot);
			}
		}
	}

	/**
	 * Mirrors getFolderInter, but reads the SD-card lists and attaches the nodes under the SD-card
	 * root.
	 */
	private void getFolderExtSDCard(TreeNode folderExtSDCard){
		for (int i = 0; i < listDataHeaderExtSDCard.size(); i++) {
			TreeNode fol = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.video_ic_folder,
					listDataHeaderExtSDCard.get(i), pathHeaderExtSDCard.get(i)));
			List<String> Path = new ArrayList<String>();
			List<String> Name = new ArrayList<String>();
			File dir = new File(pathHeaderExtSDCard.get(i));
			File[] files = dir.listFiles();
			if (files != null) {
				Arrays.sort(files, comparator);
				for (int j = 0; j < files.length; j++) {
					File file = files[j];
					if(!file.isHidden() && file.canRead() && file.canWrite()){
						if (!file.isFile() && file.isDirectory()){
							Path.add(file.getPath());
							Name.add(file.getName());
							TreeNode subfol = new TreeNode(new IconTreeItemHolder.IconTreeItem(
									R.string.video_ic_folder, file.getName(), file.getPath()));
							File childf = new File(file.toString());
							File[] fileList = childf.listFiles();
							if (fileList != null) {
								Arrays.sort(fileList, comparator);
								for (int k = 0; k < fileList.length; k++) {
									File fileChilds = fileList[k];
									if(!fileChilds.isHidden() && fileChilds.canRead() && fileChilds.canWrite()){
										if (!fileChilds.isFile() &&	fileChilds.isDirectory()){
											TreeNode childe = new TreeNode(new IconTreeItemHolder.IconTreeItem(
													R.string.video_ic_folder, fileChilds.getName(),
													fileChilds.getPath()));
											subfol.addChild(childe);
										}
									}
								}
								fol.addChild(subfol);
							}
						}
					}
				}
				folderExtSDCard.addChildren(fol);
			}
		}
	}

	private void loadGui(){
		containerView = (ViewGroup) findViewById(R.id.video_container);
		statusBar = (TextView) findViewById(R.id.video_status_bar);
		note_location = (TextView) findViewById(R.id.video_note_location);

		findViewById(R.id.video_image_back_folder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
        // Saves FolderConstants.DEFAULT_FOLDER and closes, ignoring any tree selection.
        findViewById(R.id.video_btn_defaul_folder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	mPreferenceManager.setDownloadFolder(FolderConstants.DEFAULT_FOLDER);
                finish();
            }
        });		
		
		btn_ok_folder = (TextView) findViewById(R.id.video_btn_ok_folder);
		// OK starts disabled, so it cannot save the empty status bar before a node is tapped.
		btn_ok_folder.setAlpha(0.5F);
		btn_ok_folder.setEnabled(false);
		btn_ok_folder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The status bar is set only by node clicks, so this is the path of the last
				// tapped node.
				String pathFolder = statusBar.getText().toString();
				mPreferenceManager.setDownloadFolder(pathFolder);
				finish();
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the tree's expansion state for onCreate to restore on recreation.
		outState.putString("tState", tView.getSaveState());
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Builds the note as "[" plus a storage root plus a string resource. For the SD card, a path
	 * containing the package name is cut just before it, so
	 * "/storage/X/Android/data/<package>/files" becomes "/storage/X/Android/data/".
	 */
	private String noteStorage(Context c, boolean isStorageExt){
		String note = "";
		String packageName = c.getPackageName();

		String pathInterStorage = Environment.getExternalStorageDirectory().toString();

		if(isStorageExt){
			String pathExtenStorage = VideoFileUtils.externalStoragePath;
			if(pathExtenStorage.contains(packageName)){
				pathExtenStorage = pathExtenStorage.substring(0, pathExtenStorage.indexOf(packageName));
			}
			note = "["+pathExtenStorage +c.getResources().getString(R.string.video_fd_note_location_sdcard);
		}else{
			note = "["+pathInterStorage +c.getResources().getString(R.string.video_fd_note_location);
		}
		return note;
	}
	
	private String readableFileSize(long size) {
	    // Zero and negative sizes return "0" before log10, which is undefined for these values.
	    if(size <= 0) return "0";
	    final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
	    // digitGroups is log base 1024 of size, truncated. For 1536 that is 1.058, giving 1, and
	    // 1536/1024 = 1.5 formats as "1.5 kB"; for 500 it is 0, giving "500 B".
	    int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
	    return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}
	
	/**
	 * Returns formatted free bytes, or an empty string when there is no SD path or any exception
	 * is thrown, such as StatFs rejecting a path.
	 */
	public String getFreeSpace(boolean isInternal){
		try {
			if(isInternal){
			  	return readableFileSize(getAvailableInternalMemorySize());
			}else{
				if (!VideoFileUtils.externalStoragePath.isEmpty()) {
					// Drops the last path segment, so "/storage/X/VideoDownloader" is measured at
					// "/storage/X".
					String pathExtSDCard = VideoFileUtils.externalStoragePath.substring(0, VideoFileUtils.externalStoragePath.lastIndexOf("/"));
					return readableFileSize(getAvailableExternalMemorySize(pathExtSDCard));
				}else{
					return "";
				}
			}
		} catch (Exception e) {
			return "";
		}
	}

	public static long getAvailableExternalMemorySize(String storagePath) {
		File externalDir = new File(storagePath);
		StatFs stat = new StatFs(externalDir.getPath());
		@SuppressWarnings("deprecation")
		long bytesAvailable = (long) stat.getBlockSize() *(long) stat.getAvailableBlocks();
		return bytesAvailable;
	}

	private long getAvailableInternalMemorySize() {
		// Measures the same root used as pathInter for the internal-storage node.
		String pathPhone = Environment.getExternalStorageDirectory().toString();
		StatFs stat = new StatFs(pathPhone);
		@SuppressWarnings("deprecation")
		long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
		return bytesAvailable;
	}
}
