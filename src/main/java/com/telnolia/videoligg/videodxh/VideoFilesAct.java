/*
 * Screen with two swipeable pages: in-progress downloads at position 0 and finished videos at
 * position 1. Each page has its own toolbar with a selection mode for select-all and batch
 * deletion. The page to open comes from the position_viewpager extra and defaults to the finished
 * page. Other code drives refreshes through the static postMessage, which hands a message code to
 * the Handler created in onCreate; code 1 recounts running downloads for the tab badge, while 0
 * and 2 rebuild the pages. Selection flags live on the VideoEntry objects held by
 * DownloadListManager and VideoDatabase, so this screen and the fragments read the same state.
 */
package com.telnolia.videoligg.videodxh;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.all.video.downloader.free.download.R;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.galbevik.videolib.FeedbackSender;
import com.telnolia.videoligg.VideoBroApp;
import com.telnolia.videoligg.config.DownloadConfig;
import com.telnolia.videoligg.utils.DisplayUtils;
import com.telnolia.videoligg.videodxh.database.LoadVideosTask;
import com.telnolia.videoligg.videodxh.database.VideoDatabase;
import com.telnolia.videoligg.videodxh.download.DownloadListManager;
import com.telnolia.videoligg.videodxh.download.VideoEntry;
import com.telnolia.videoligg.videodxh.lists.FinishedFragment;
import com.telnolia.videoligg.videodxh.lists.ProgressFragment;
import com.telnolia.videoligg.videodxh.notification.NotificationHelper;
import com.telnolia.videoligg.cache.VideoFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoFilesAct extends AppCompatActivity implements View.OnClickListener {

	private MyViewPager viewPager;
	private LinearLayout progressToolbar, finishedToolbar;
	private ImageView deleteProgressButton, checkProgressButton, checkFinishedButton, menuProgressButton;
	private TextView progressTitle, finishedTitle, memoryText;
	DownloadConfig settings;
	private ProgressFragment progressFragment;
	private FinishedFragment finishedFragment;
	private LinearLayout deleteBottomLayout;
	/**
	 * True from onCreate until the first onResume ends, so that first resume does not reload the
	 * video list.
	 */
	private boolean firstLaunch;
	/**
	 * Set only in onDestroy and checked by MessageHandler before it touches any view.
	 */
	private boolean destroyed;
	/**
	 * When true, the next onResume clears this flag instead of reloading the video list.
	 */
	private boolean rateDialogShown = false;
	private com.telnolia.videoligg.videodxh.VideoFilesAct.TabPagerAdapter pagerAdapter;
	private TabLayout tabLayout;

	/**
	 * Static, so postMessage works from code that holds no reference to this screen. Each onCreate
	 * replaces it, so messages go to the newest instance.
	 */
	private static Handler messageHandler;
	/**
	 * Does nothing until an onCreate has set the handler. The code becomes msg.what; the handler
	 * acts on 0, 1 and 2 and ignores any other value.
	 */
	public static void postMessage(int message) {
		if(messageHandler!=null) {
			Message msg = Message.obtain(null, message);
			messageHandler.sendMessage(msg);
		}
	}
	@SuppressLint("HandlerLeak")
	class MessageHandler extends Handler {
		private MessageHandler() {}

		@Override
		public void handleMessage(Message msg) {
			// don't do anything if view was destroyed
			if(destroyed) {
				return;
			}
			switch (msg.what) {
				// update list
				case 0:
					refreshPager();
					// Only the visible page's title is recounted, and only while that page is in
					// selection mode, so a count shown in a title stays current after the list
					// changes.
					if (progressToolbar.isShown()) {
						if (progressFragment.isEditMode()) {
							updateProgressTitle();
						}
					}
					else if(finishedToolbar.isShown()) {
						if (finishedFragment.isEditMode()) {
							updateFinishedTitle();
						}
					}
					break;

				// update download counter in tabs
				case 1:
					// The count restarts from zero each time, and every entry with a positive
					// FileDownloader status counts as running. For example, statuses 3, -2 and 1
					// give a badge of 2.
					VideoFileUtils.downloadingCount = 0;
					for(VideoEntry videoEntry : DownloadListManager.getInstance().entries) {
						int status = FileDownloader.getImpl().getStatus(videoEntry.getUrl(), videoEntry.getPath());
						if (status > 0) {
							VideoFileUtils.downloadingCount++;
						}
					}
					updateTabCounts();
					break;

				// update list
				case 2:
					// Unlike code 0, this only rebuilds the pages and leaves the selection titles
					// alone.
					refreshPager();
			}
		}
	}

	/**
	 * The order of addFragment fixes the page positions used everywhere in this class. Both
	 * fragments are kept in fields so that edit mode and adapter refreshes can reach them
	 * directly.
	 */
	private void setupPager(ViewPager viewPager) {
		pagerAdapter = new VideoFilesAct.TabPagerAdapter(getSupportFragmentManager());
		progressFragment = ProgressFragment.newInstance(0);
		finishedFragment = FinishedFragment.newInstance(1);
		pagerAdapter.addFragment(progressFragment, getString(R.string.video_progress_fix));
		pagerAdapter.addFragment(finishedFragment, getString(R.string.video_finished_fix));
		viewPager.setAdapter(pagerAdapter);
	}


	/**
	 * Entering edit mode sets a non-empty title, and leaving it clears the title. onPageSelected
	 * uses that emptiness to decide whether the bottom delete bar shows. The count starts at zero
	 * and updateProgressTitle recounts it.
	 */
	private void setProgressEditMode(boolean editMode) {
		if (editMode) {
			progressTitle.setText(getString(R.string.video_selected, 0).toUpperCase());
			deleteProgressButton.setVisibility(View.VISIBLE);
			checkProgressButton.setVisibility(View.VISIBLE);
			deleteBottomLayout.setVisibility(View.VISIBLE);
			menuProgressButton.setVisibility(View.GONE);
			progressFragment.setEditMode(true);
		}
		else {
			progressTitle.setText("");
			deleteProgressButton.setVisibility(View.GONE);
			checkProgressButton.setVisibility(View.GONE);
			deleteBottomLayout.setVisibility(View.GONE);
			menuProgressButton.setVisibility(View.VISIBLE);
			progressFragment.setEditMode(false);
		}
	}


	/**
	 * Position 0 shows the count of downloads running and any other position the count of
	 * downloads finished since the finished page was last seen; a count of zero hides the badge
	 * but keeps its space.
	 */
	private View createTabView(int position) {
		// Inflated without a parent; TabLayout attaches it as the tab's custom view.
		View tabView = getLayoutInflater().inflate(R.layout.video_tab_lay_act_fil, null);
		TextView tabTextView = (TextView) tabView.findViewById(R.id.video_tv_title);
		TextView tabTextView2 = (TextView) tabView.findViewById(R.id.video_tv_count);
		if (position==0) {
			tabTextView.setText(getString(R.string.video_progress_fix));
			if (VideoFileUtils.downloadingCount>0) {
				tabTextView2.setVisibility(View.VISIBLE);
				tabTextView2.setText(VideoFileUtils.downloadingCount + "");
			}
			else {
				tabTextView2.setVisibility(View.INVISIBLE);
			}
		}
		else {
			tabTextView.setText(getString(R.string.video_finished_fix));
			if (VideoFileUtils.newFinishedCount>0) {
				tabTextView2.setVisibility(View.VISIBLE);
				tabTextView2.setText(VideoFileUtils.newFinishedCount + "");
			}
			else {
				tabTextView2.setVisibility(View.INVISIBLE);
			}
		}
		return tabView;
	}



	/**
	 * Same as setProgressEditMode but for the finished page. It adds a storage usage line, shown
	 * only when VideoFileUtils returns non-empty text. Again, the title being empty or not marks
	 * whether edit mode is on.
	 */
	private void setFinishedEditMode(boolean editMode) {
		if (editMode) {
			String text = VideoFileUtils.getStorageUsageText(this, settings);
			if(!TextUtils.isEmpty(text)){
				memoryText.setText(text);
				memoryText.setVisibility(View.VISIBLE);
			}
			deleteBottomLayout.setVisibility(View.VISIBLE);
			finishedTitle.setText(getString(R.string.video_selected, 0).toUpperCase());
			checkFinishedButton.setVisibility(View.VISIBLE);
			finishedFragment.setEditMode(true);
		}
		else {
			deleteBottomLayout.setVisibility(View.GONE);
			memoryText.setVisibility(View.GONE);
			finishedTitle.setText("");
			checkFinishedButton.setVisibility(View.GONE);
			finishedFragment.setEditMode(false);
		}
	}

	/**
	 * Must run after tabLayout.setupWithViewPager, which creates the tabs. Before that, getTabAt
	 * returns null and the exception is only logged. Exactly two tabs are assumed, matching the
	 * two pages added in setupPager.
	 */
	private void setupTabs() {
		try {
			for (int i=0; i<2; i++) {
				tabLayout.getTabAt(i).setCustomView(createTabView(i));
				// Adds 15 dp of padding above and below each custom tab view.
				tabLayout.getTabAt(i).getCustomView().setPadding(0,DisplayUtils.dpToPx(15f), 0, DisplayUtils.dpToPx(15f));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Changes only the badge text views in place. If a tab or its custom view is missing, the
	 * exception is handled by rebuilding both tabs through setupTabs, which reads the same
	 * counters.
	 */
	private void updateTabCounts() {
		try {
			for (int i=0; i<2; i++) {
				TextView tabTextView2 = (TextView) tabLayout.getTabAt(i).getCustomView().findViewById(R.id.video_tv_count);
				if (i==0) {
					if (VideoFileUtils.downloadingCount>0) {
						tabTextView2.setVisibility(View.VISIBLE);
						tabTextView2.setText(VideoFileUtils.downloadingCount + "");
					}
					else {
						tabTextView2.setVisibility(View.INVISIBLE);
					}
				}
				else {
					if (VideoFileUtils.newFinishedCount>0) {
						tabTextView2.setVisibility(View.VISIBLE);
						tabTextView2.setText(VideoFileUtils.newFinishedCount + "");
					}
					else {
						tabTextView2.setVisibility(View.INVISIBLE);
					}
				}
			}
		} catch (Exception e) {
			setupTabs();
		}
	}


	private void bindProgressViews() {
		progressTitle = (TextView) findViewById(R.id.video_title_progress);
		deleteProgressButton = (ImageView) findViewById(R.id.video_delete_progress);
		deleteProgressButton.setOnClickListener(this);
		checkProgressButton = (ImageView) findViewById(R.id.video_check_progress);
		checkProgressButton.setOnClickListener(this);
		menuProgressButton = (ImageView) findViewById(R.id.video_menu_progress);
		menuProgressButton.setOnClickListener(this);
		findViewById(R.id.video_back_progress).setOnClickListener(this);
	}


	private void bindFinishedViews() {
		finishedTitle = (TextView) findViewById(R.id.video_title_finished);
		checkFinishedButton = (ImageView) findViewById(R.id.video_check_finished);
		checkFinishedButton.setOnClickListener(this);
		findViewById(R.id.video_delete_finished).setOnClickListener(this);
		findViewById(R.id.video_back_finish).setOnClickListener(this);
	}

	/**
	 * Can be called from a background thread because the change is posted to the UI thread. Does
	 * nothing until onCreate has set both viewPager and pagerAdapter.
	 */
	public void refreshPager() {
		if(viewPager!=null && pagerAdapter!=null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					viewPager.getAdapter().notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Fragments and titles sit in two parallel lists filled by addFragment, so index i of each
	 * list belongs to page i.
	 */
	class TabPagerAdapter extends FragmentPagerAdapter {
		private final List<Fragment> fragments = new ArrayList<>();
		private final List<String> titles = new ArrayList<>();

		public TabPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			// return a particular tab
			return fragments.get(position);
		}

		public void addFragment(Fragment fragment, String title) {
			fragments.add(fragment);
			titles.add(title);
		}

		@Override
		public int getItemPosition(Object object) {
			// always recreate pages when the data set changes
			return POSITION_NONE;
		}

		@Override
		public int getCount()
		{
			return fragments.size(); // number of tabs
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}
	}


	/**
	 * Counts selections on the live download list. For example, two selected entries give the
	 * selected string formatted with 2, in upper case.
	 */
	public void updateProgressTitle() {
		int selectedCount = 0;
		for(VideoEntry videoEntry : DownloadListManager.getInstance().entries) {
			if(videoEntry.isSelected()) {
				selectedCount++;
			}
		}
		progressTitle.setText(getString(R.string.video_selected, selectedCount).toUpperCase());
	}

	/**
	 * Same count as updateProgressTitle, but over the videos from VideoDatabase.
	 */
	public void updateFinishedTitle() {
		int selectedCount = 0;
		for(VideoEntry videoEntry : VideoDatabase.getInstance(this).getVideos()) {
			if(videoEntry.isSelected()) {
				selectedCount++;
			}
		}
		finishedTitle.setText(getString(R.string.video_selected, selectedCount).toUpperCase());
	}

	@Override
	public void onBackPressed() {
		// The visible toolbar tells which page is active. Back first leaves selection mode and
		// closes the screen only when nothing is being selected. If neither toolbar is shown, back
		// does nothing.
		if(progressToolbar.isShown()) {
			if (progressFragment.isEditMode()) {
				setProgressEditMode(false);
			}
			else {
				finish();
			}
		}
		else if(finishedToolbar.isShown()) {
			if (finishedFragment.isEditMode()) {
				setFinishedEditMode(false);
			}
			else {
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.video_back_finish:
			case R.id.video_back_progress:
				onBackPressed();
				break;
			case R.id.video_menu_progress:
				openOptionsMenu();
				break;
			// This button only leaves selection mode; deletion happens through the bottom bar's
			// dialog.
			case R.id.video_delete_progress:
				setProgressEditMode(false);
				break;
			case R.id.video_delete_finished:
				// Toggles selection mode on the finished page.
				if (finishedFragment.isEditMode()) {
					setFinishedEditMode(false);
				}
				else {
					setFinishedEditMode(true);
				}
				break;
			case R.id.video_check_finished:
				// Works as a toggle: if every video is already selected, all are cleared;
				// otherwise all are selected. With 3 videos and 2 selected, selectAll ends false,
				// all 3 become selected and the title shows 3. An empty list leaves selectAll true
				// and the title at 0.
				boolean selectAll = true;
				for(VideoEntry videoEntry : VideoDatabase.getInstance(this).getVideos()) {
					if(!videoEntry.isSelected()) {
						selectAll = false;
						break;
					}
				}
				for(VideoEntry videoEntry : VideoDatabase.getInstance(this).getVideos()) {
					videoEntry.setSelected(!selectAll);
				}
				if(selectAll) {
					finishedTitle.setText(getString(R.string.video_selected, 0).toUpperCase());
				}
				else {
					finishedTitle.setText(getString(R.string.video_selected, VideoDatabase.getInstance(this).getVideos().size()).toUpperCase());
				}
				// The flags were changed on the entries in place, so the fragment's adapter must
				// be told to redraw.
				finishedFragment.adapter.notifyDataSetChanged();
				break;
			case R.id.video_check_progress:
				// Same toggle as for finished videos, applied to the download list. The full count
				// comes from DownloadListManager.getCount().
				boolean selectProgressAll = true;
				for(VideoEntry videoEntry : DownloadListManager.getInstance().entries) {
					if(!videoEntry.isSelected()) {
						selectProgressAll = false;
						break;
					}
				}
				for(VideoEntry videoEntry : DownloadListManager.getInstance().entries) {
					videoEntry.setSelected(!selectProgressAll);
				}
				if(selectProgressAll) {
					progressTitle.setText(getString(R.string.video_selected, 0).toUpperCase());
				}
				else {
					progressTitle.setText(getString(R.string.video_selected, DownloadListManager.getInstance().getCount()).toUpperCase());
				}
				progressFragment.adapter.notifyDataSetChanged();
				break;
			// Opens a confirmation dialog. Its delete button acts on whichever page is current
			// when it is pressed, not when the dialog opened.
			case R.id.video_ll_delete_bottom:
				final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
				dialog.setContentView(R.layout.video_dia_del);
				dialog.findViewById(R.id.video_btn_cancel).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.findViewById(R.id.video_btn_delete).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (viewPager.getCurrentItem()) {
							case 0:
							// Iterates over a copy because removeEntry changes the underlying list
							// during the loop. Each selected download is paused first, then its
							// task, notification and entry are removed, and last its temporary
							// file is deleted.
							for (VideoEntry entry : new ArrayList<VideoEntry>(DownloadListManager.getInstance().entries)) {
								if (entry.isSelected()) {
									FileDownloader.getImpl().pause(entry.getId());
									DownloadListManager.getInstance().removeTask(entry.getId());
									NotificationHelper.getNotificationManager().cancel(entry.getId());
									DownloadListManager.getInstance().removeEntry(entry);
									new File(FileDownloadUtils.getTempPath(entry.getPath())).delete();

								}
							}
								// Leaving edit mode also clears the title and hides the bottom
								// bar.
								setProgressEditMode(false);
							break;
							case 1:

							// Also iterates over a copy, since deleteVideo removes entries from
							// the list being read.
							for (VideoEntry entry : new ArrayList<VideoEntry>(VideoDatabase.getInstance(VideoFilesAct.this).getVideos())) {
								if (entry.isSelected()) {
									NotificationHelper.getNotificationManager().cancel(entry.getId());
									VideoDatabase.getInstance(VideoFilesAct.this).deleteVideo(entry);
								}
							}
								setFinishedEditMode(false);
							break;
						}
						dialog.dismiss();
					}
				});
				dialog.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoBroApp.getInstance().registerActivity(VideoFilesAct.this);
		setContentView(R.layout.video_act_fil);
		destroyed = false;
		firstLaunch = true;
		// Created before the views are set up, so messages posted from here on reach this
		// instance.
		messageHandler = new MessageHandler();

		// Defaults to 1, the finished page. Opening straight onto that page clears the
		// new-finished badge count, just as selecting it later does.
		int position = getIntent().getIntExtra("position_viewpager", 1);
		if (position==1) {
			VideoFileUtils.newFinishedCount = 0;
			rateDialogShown = FeedbackSender.storeShareAndShowRate(this, 2, "feedback@videoapp.example", getResources().getString(R.string.video_app_name) + " videodownloader"
					+"-"+getString(R.string.video_version_name));
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.video_toolbar_files);
		setSupportActionBar(toolbar);
		if(getSupportActionBar()!=null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
		progressToolbar = (LinearLayout) findViewById(R.id.video_toolbar_progress);
		if (position==0) {
			progressToolbar.setVisibility(View.VISIBLE);
		}
		else {
			progressToolbar.setVisibility(View.GONE);
		}
		// Both toolbars are raised above their sibling views; only the one matching the current
		// page is visible.
		progressToolbar.bringToFront();
		finishedToolbar = (LinearLayout) findViewById(R.id.video_toolbar_finished);
		if (position==1) {
			finishedToolbar.setVisibility(View.VISIBLE);
		}
		else {
			finishedToolbar.setVisibility(View.GONE);
		}
		finishedToolbar.bringToFront();
		bindProgressViews();
		bindFinishedViews();

		memoryText = (TextView) findViewById(R.id.video_tv_memory);
		deleteBottomLayout = (LinearLayout) findViewById(R.id.video_ll_delete_bottom);
		deleteBottomLayout.setOnClickListener(this);

		viewPager = (MyViewPager) findViewById(R.id.video_viewpager);
		setupPager(viewPager);
		viewPager.setEnableScroll(true);
		// A limit of 2 keeps both pages attached while the other page is shown.
		viewPager.setOffscreenPageLimit(2);
		// The page-change listener is added after this call, so this first selection does not
		// trigger it. That is why onCreate sets the toolbars itself above.
		viewPager.setCurrentItem(position);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {


			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
			@Override
			public void onPageSelected(int arg0) {
				switch (arg0) {
					case 0:
						// A non-empty title means the progress page is in selection mode, so the
						// bottom delete bar returns for it.
						if (!TextUtils.isEmpty(progressTitle.getText())) {
							deleteBottomLayout.setVisibility(View.VISIBLE);
						}
						else {
							deleteBottomLayout.setVisibility(View.GONE);
						}
						memoryText.setVisibility(View.GONE);
						progressToolbar.setVisibility(View.VISIBLE);
						finishedToolbar.setVisibility(View.GONE);
						break;

					case 1:
						if (!TextUtils.isEmpty(finishedTitle.getText())) {
							memoryText.setVisibility(View.VISIBLE);
							deleteBottomLayout.setVisibility(View.VISIBLE);
						}
						else {
							memoryText.setVisibility(View.GONE);
							deleteBottomLayout.setVisibility(View.GONE);
						}
						progressToolbar.setVisibility(View.GONE);
						finishedToolbar.setVisibility(View.VISIBLE);
						// Viewing the finished page counts as seeing the new items, so the badge
						// count is cleared and redrawn.
						VideoFileUtils.newFinishedCount = 0;
						updateTabCounts();
						rateDialogShown = FeedbackSender.storeShareAndShowRate(VideoFilesAct.this, 2, "feedback@videoapp.example", getResources().getString(R.string.video_app_name) + " videodownloader"
								+"-"+getString(R.string.video_version_name));

						break;
				}

			}
		});

		tabLayout = (TabLayout) findViewById(R.id.video_id_tabs);
		tabLayout.setupWithViewPager(viewPager);
		// Custom tab views are set only after setupWithViewPager, which builds the tabs from the
		// adapter's titles.
		setupTabs();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.video_menu_fil, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onDestroy(){
		// Any handler message delivered after this point is ignored.
		destroyed = true;
		super.onDestroy();
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// on LGE devices up to API 16, open the options menu from the menu key
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
				if (Build.MANUFACTURER.compareTo("LGE") == 0) {
					openOptionsMenu();
					return true;
				}
			}
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			// Only enters selection mode on the progress page; the bottom bar's dialog does the
			// deleting.
			case R.id.video_action_batch_delete:
				setProgressEditMode(true);
				break;
			case R.id.video_action_pause_all:
				// FileDownloader pauses every task it runs, not only the entries listed here.
				FileDownloader.getImpl().pauseAll();

				break;
			case R.id.video_action_resume_all:
				List<BaseDownloadTask> resumeTasks = new ArrayList<>();
				for(VideoEntry videoEntry : DownloadListManager.getInstance().entries) {
					int status = FileDownloader.getImpl().getStatus(videoEntry.getUrl(), videoEntry.getPath());
					// A negative status marks a stopped download. Each such entry gets a new task
					// built from the entry and settings, registered with DownloadListManager, and
					// all the new tasks start together below.
					if (status < 0) {
						FileDownloader.getImpl().pause(videoEntry.getId());
						BaseDownloadTask task = VideoFileUtils.createDownloadTask(videoEntry, settings);
						DownloadListManager.getInstance().addTask(task);
						resumeTasks.add(task);
					}
				}
				// Skips starting and refreshing when nothing needed resuming.
				if (resumeTasks.size() > 0) {
					DownloadListManager.getInstance().startTasks(resumeTasks);
					refreshPager();
				}
		}

		// Every item, handled here or not, is also passed to the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume after onCreate is skipped. Later resumes reload the video list through
		// LoadVideosTask, except the one that follows a true result from FeedbackSender.
		if(!firstLaunch) {
			if(rateDialogShown) {
				rateDialogShown = false;
			}
			else {
				new LoadVideosTask(this).execute();
			}
		}
		firstLaunch = false;
	}
}
