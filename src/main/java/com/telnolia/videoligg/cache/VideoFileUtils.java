/*
 * Static helpers for a video downloader. They build FileDownloader tasks with cookie, referer and
 * user-agent headers and a progress interval picked from the record's size, and format byte
 * counts. They report storage use through StatFs, pick free file names, open or share finished
 * files through intents, and run small toast and animation effects. detectExternalStoragePath
 * fills the shared static externalStoragePath, which getStorageUsageText reads to choose its
 * branch, so detection should run first.
 */
package com.telnolia.videoligg.cache;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.all.video.downloader.free.download.R;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.telnolia.videoligg.config.DownloadConfig;
import com.telnolia.videoligg.utils.DisplayUtils;
import com.telnolia.videoligg.videodxh.download.VideoEntry;
import com.telnolia.videoligg.videodxh.notification.DownloadNotificationListener;

import java.io.File;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class VideoFileUtils {
	/**
	 * Splits the primary external storage path into folder names in getStorageRoots.
	 */
	private final static Pattern slashPattern = Pattern.compile("/");

	// 文件大小阈值（字节）
	private static long largeFileThreshold = 400000000L;
	public static int downloadingCount, newFinishedCount;
	/**
	 * Set by detectExternalStoragePath to an app files directory on a secondary volume; empty
	 * means none was found.
	 */
	public static String externalStoragePath = "";
	public static Uri getUriForFile(Context context, File file) {
		Uri uri = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			//  android 7+
			uri = FileProvider.getUriForFile(context, "com.all.video.downloader.free.download.fileprovider", file);
		} else {
			// android 7 below
			uri = Uri.fromFile(file);
		}
		return uri;
	}
	// 创建downloadTask 用来下载 使用第三方下载库
	public static BaseDownloadTask createDownloadTask(VideoEntry record, DownloadConfig config) {
		// Builds an unstarted task; the caller decides when to start it.
		final BaseDownloadTask task;
		// Takes the URL and target path from the record, the progress callback count and wifi-only
		// flag from config, and reports through the shared notification listener.
		task = FileDownloader.getImpl().create(record.getUrl()).setPath(record.getPath()).setCallbackProgressTimes(config.getProgressCallbackCount())
				.setListener(new DownloadNotificationListener(DownloadNotificationListener.notificationItems)).setWifiRequired(config.isDownloadWifiOnly());
		// Headers go on before the task is returned so they are part of the first request.
		setDownloadHeaders(task, record.getUrl());
		// 根据文件大小调整任务设置
		if (record.getSize()!=null && !record.getSize().isEmpty()) {
			// A non-numeric size throws NumberFormatException to the caller. With the 400,000,000
			// threshold, 600,000,000 gets 500 ms and 900,000,000 gets 1000 ms. 300,000,000 and
			// exactly 800,000,000 match neither branch and keep the library default.
			Long contentLength = Long.valueOf(record.getSize());
			if (contentLength > largeFileThreshold && contentLength < largeFileThreshold * 2) {
				task.setCallbackProgressMinInterval(500);
			} else if (contentLength > largeFileThreshold * 2) {
				task.setCallbackProgressMinInterval(1000);
			}
		} else {
			// An unknown size gets the slowest progress rate, the same as the largest files.
			task.setCallbackProgressMinInterval(1000);
		}
		return task;
	}



	// 将字节数格式化为可读的文件大小
	public static String formatFileSize(long size) {
		// Zero or negative sizes return "0" with no unit, which also keeps log10 away from 0.
		if (size <= 0) return "0";
		final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
		// digitGroups is the floor of log base 1024. For 1,536,000 it is 2, giving 1,536,000 /
		// 1,048,576 ≈ 1.46, formatted as "1.5 MB".
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}
	/**
	 * si selects 1000-based units with plain prefixes or 1024-based units with an "i". For 1500
	 * bytes, si gives exp 1 and "1.5 kB", otherwise "1.5 KiB". Values below the unit print as
	 * whole bytes.
	 */
	public static String formatFileSizeSi(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		if (bytes < unit) {
			return bytes + " B";
		}
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}
	// 使用statfs获取存储空间使用情况
	public static String getStorageUsageText(Context context, DownloadConfig config) {
		// The result reads as "<occupied> <of> <total> <used>" using localized words.
		String of = context.getString(R.string.video_st_of);
		String used = context.getString(R.string.video_st_used); // 所使用的
		String usageText = "";
		String internalPath = config.getDownloadFolder();
		try {
			long spaceTotal;
			long spaceFree;
			long spaceOccupied;
			// With no external path detected, contains("") is true, so the first branch runs
			// whenever externalStoragePath is empty. Both branches compute occupied space as total
			// minus available from StatFs.
			if (TextUtils.isEmpty(externalStoragePath) && internalPath.contains(externalStoragePath)) {
				spaceTotal = getTotalSpace(internalPath);
				spaceFree = getFreeSpaceBytes(internalPath);
				spaceOccupied = spaceTotal - spaceFree;
				usageText = formatFileSize(spaceOccupied) + " " + of + " " + formatFileSize(spaceTotal) + " " + used;
			} else {
				spaceTotal = getTotalBytes(internalPath);
				spaceFree = getAvailableBytes(internalPath);
				spaceOccupied = spaceTotal - spaceFree;
				usageText = formatFileSize(spaceOccupied) + " " + of + " " + formatFileSize(spaceTotal) + " " + used;
			}
			return usageText;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Creates the download folder first so exists checks and later writes see a real directory.
	 */
	public static String getUniqueFilePath(DownloadConfig config, String fileNamePrefix, String extension) {
		String internalPath = config.getDownloadFolder();
		new File(internalPath).mkdirs();
		String newPath = internalPath + File.separator + fileNamePrefix + extension;
		// A name counts as taken when either the file itself or its temp download path
		// already exists, so both must be free before a name is used.
		if (new File(newPath).exists() || (new File(FileDownloadUtils.getTempPath(newPath)).exists())) {
			// Pass 0 rechecks the base name, and passes 1 to 99 try "prefix_i". For example, with
			// video.mp4 taken, video_1.mp4 comes next. If all are taken, the loop ends on the _99
			// path and returns it as is.
			for (int i = 0; i < 100; i++) { // limit to 100 loops
				if (i > 0) {
					newPath = internalPath + File.separator + fileNamePrefix + "_" + i + extension;
				} else {
					newPath = internalPath + File.separator + fileNamePrefix + extension;
				}
				if ((!new File(newPath).exists()) && (!new File(FileDownloadUtils.getTempPath(newPath)).exists())) {
					break;
				}
			}
		}
		return newPath;
	}

	/**
	 * Drops only leading Unicode space characters, keeping interior and trailing ones, then strips
	 * separators. For example, "  a/b: c" becomes "ab c".
	 */
	public static String cleanFileName(String s) {
		StringBuilder newFilename = new StringBuilder();
		boolean foundNormalChar = false;
		for (int i = 0; i < s.length(); ++i) {
			// skip spaces at the beginning of the title
			if (Character.isSpaceChar(s.charAt(i)) && !foundNormalChar) {
				// do nothing
			} else {
				newFilename.append(s.charAt(i));
				foundNormalChar = true;
			}
		}
		return removeSeparators(newFilename.toString());
	}
	// 打开本地下载下来的视频文件
	public static void openVideoFile(Activity activity, VideoEntry downloadRecord) {
		File mediaFile = new File(downloadRecord.getPath().replace("file://", ""));
		int errorMessage;
		if (mediaFile.exists() ) {
			// 使用MimeTypeMap查找文件的mime类型
			String extension = DisplayUtils.getFileExtension(mediaFile.toString());
			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// The generic error is preset so that any failure in building or starting the intent,
			// such as no app handling the type, falls through to the message below.
			errorMessage = R.string.video_small_problem;
			try {
				intent.setDataAndType(getUriForFile(activity, mediaFile), mimeType);
					activity.startActivity(intent);
				return;
			} catch (Exception e) {
			}
		} else {
			// A missing file gets its own message, and no intent is tried.
			errorMessage = R.string.video_message_open_download_fail;
		}
		DisplayUtils.showMessage(activity, errorMessage);
	}

	@SuppressLint("NewApi")
	public static void detectExternalStoragePath(Context context) {
		String primarySdCard;
		primarySdCard = Environment.getExternalStorageDirectory().toString();
		String[] storageRoots = getStorageRoots(context);
		for (int i = 0; i < storageRoots.length; i++) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				File[] externalFilesDirs = context.getExternalFilesDirs(null);
				// 如果此端点不是内置存储，那么将其用作新的外部SD路径
				for (File f : externalFilesDirs) {
					if (f != null) {
						String filesPath = f.getAbsolutePath();
						if ((!primarySdCard.equals(storageRoots[i]))
								&& (!filesPath.contains(primarySdCard))) {
							File external = new File(filesPath);
							if (!external.exists()) {
								external.mkdirs();
							}
							if (external.exists()) {
								externalStoragePath = filesPath;
								return;
							}
						}
						// Clears any earlier value so a rejected candidate never leaves a stale
						// path behind.
						externalStoragePath = "";
					}
				}
			} else {
				String currentPath = storageRoots[i];
				if (!currentPath.equals(primarySdCard) && !currentPath.equals("")) {
					File external = new File(currentPath);
					if (!external.exists()) {
						external.mkdirs();
					}
					if (external.exists()) {
						externalStoragePath = currentPath;
						break;
					}
					// Reached only when the directory could not be created, so the shared path
					// stays empty.
					externalStoragePath = "";
				}
			}
		}
	}

	// 分享视频给其他应用
	public static void shareVideo(Context context, VideoEntry downloadRecord) {
		try {
			// Sends the file as a stream and the source URL as text. Any failure, such as an
			// unresolvable URI, is only printed.
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("video/*");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, downloadRecord.getName());
			sendIntent.putExtra(Intent.EXTRA_TITLE, downloadRecord.getName());
			sendIntent.putExtra(Intent.EXTRA_TEXT, downloadRecord.getUrl());
			sendIntent.putExtra(Intent.EXTRA_STREAM, getUriForFile(context, new File(downloadRecord.getPath())));
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.video_action_share)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 显示带背景的toast
	public static void showStyledToast(Context context, String message, int backgroundDrawableResourceId) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		View toastView = toast.getView();
		// A resource id of 0 shows a plain toast. Otherwise the background, white text and 20 dp
		// side padding are applied to the standard message view.
		if (backgroundDrawableResourceId != 0) {
			toastView.setBackgroundResource(backgroundDrawableResourceId);
			TextView toastMessage = toastView.findViewById(android.R.id.message);
			toastMessage.setTextColor(context.getResources().getColor(R.color.white));
			toastMessage.setPadding(DisplayUtils.dpToPx(20f), 0, DisplayUtils.dpToPx(20f), 0);
		}
		toast.show();
	}

	// 将view平移并缩小 动画结束后 设置不可见
	public static void playHintAnimation(final ImageView view) {
		// Null views are ignored so callers can pass an unbound view.
		if (view == null) return;
		int x = 0;
		view.getTop();
		// false gives each child animation its own interpolator. No fill-after means the view
		// snaps back when the set ends, which is why onAnimationEnd hides it.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);

		ScaleAnimation sa = new ScaleAnimation(1f, 0.5f, 1f, 0.5f);
		sa.setDuration(1500);

		// Moves the view's top to half of 66 dp from the parent's top while it shifts 46 dp right
		// and shrinks to half size over 1500 ms.
		int toDiffY = DisplayUtils.dpToPx(66f) / 2 - view.getTop();
		TranslateAnimation ta = new TranslateAnimation(
				Animation.ABSOLUTE, x, Animation.ABSOLUTE, DisplayUtils.dpToPx(46f),
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, toDiffY
		);
		ta.setDuration(1500);
		ta.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Brings the view to the front before showing it so it draws above its siblings
				// during the move.
				view.bringToFront();
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
			}
		});

		set.addAnimation(sa);
		set.addAnimation(ta);
		view.startAnimation(set);
	}

	/**
	 * The cookie comes from the WebView CookieManager for this URL and is added only when one
	 * exists. The referer is the link itself, and a fixed mobile browser user-agent is sent.
	 */
	public static void setDownloadHeaders(BaseDownloadTask task, String linkUrl) {
		// 设置下载请求头

		String cookie = CookieManager.getInstance().getCookie(linkUrl);
		if (cookie != null) {
			task.addHeader("Cookie", cookie);
		}
		task.addHeader("Referer", linkUrl);
		String userAgent = "Mozilla/5.0 (Linux; Android 8.0.0) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Focus/9.0 Chrome/73.0.3683.75 Mobile Safari/537.36";
		task.addHeader("User-Agent", userAgent);
	}
	/**
	 * Same headers as setDownloadHeaders, but for a URLConnection. addRequestProperty throws
	 * IllegalStateException once the connection is open, so call this before connecting.
	 */
	public static void setConnectionHeaders(URLConnection connection, String linkUrl) {
		String cookie = CookieManager.getInstance().getCookie(linkUrl);
		if (cookie != null) {
			connection.addRequestProperty("Cookie", cookie);
		}
		connection.addRequestProperty("Referer", linkUrl);
		connection.addRequestProperty("User-Agent",  "Mozilla/5.0 (Linux; Android 8.0.0) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Focus/9.0 Chrome/73.0.3683.75 Mobile Safari/537.36");
	}
	/**
	 * Blank names are refused, and an existing target is never overwritten. The result is
	 * renameTo's, which is false when the old file is missing or the rename fails.
	 */
	public static boolean renameDownloadFile(String targetFolder, String oldFileName, String newFileName, String extension) {
		if (isBlank(newFileName)) {
			return false;
		}
		String newOutputFileName = newFileName + extension;
		if (new File(targetFolder, newOutputFileName).exists()) {
			// an existing file has the same name, don't rename
			return false;
		}
		File origFile = new File(targetFolder, oldFileName + extension);
		File newFile = new File(targetFolder, newOutputFileName);
		return origFile.renameTo(newFile);
	}
	@SuppressLint("SdCardPath")
	private static String[] getSdCardPaths() {
		return new String[]{
				"/storage/sdcard0",
				"/storage/sdcard1",
				"/storage/extsdcard",
				"/storage/sdcard0/external_sdcard",
				"/mnt/extsdcard",
				"/mnt/sdcard/external_sd",
				"/mnt/external_sd",
				"/mnt/media_rw/sdcard1",
				"/removable/microsd",
				"/mnt/emmc",
				"/storage/external_SD",
				"/storage/ext_sd",
				"/storage/removable/sdcard1",
				"/data/sdext",
				"/data/sdext2",
				"/data/sdext3",
				"/data/sdext4",
				"/sdcard1",
				"/sdcard2",
				"/storage/microsd"
		};
	}
	private static String removeSeparators(String s) {
		StringBuilder newFilename = new StringBuilder();
		for (int i = 0; i < s.length(); ++i) {
			// Removes File.separatorChar and ':' so the name cannot form a subpath.
			if ((s.charAt(i) != File.separatorChar) && (!String.valueOf(s.charAt(i)).equals(":"))) {
				newFilename.append(s.charAt(i));
			}
		}
		return newFilename.toString();
	}
	/**
	 * Only the ' ' character counts as blank, and an empty string is blank.
	 */
	private static boolean isBlank(String s) {
		int strLen = s.length();
		for (int i = 0; i < strLen; i++) {
			if (!Character.toString(s.charAt(i)).equals(" "))
				return false;
		}
		return true;
	}
	public static long getAvailableBytes(String path) {
		StatFs stat = new StatFs(path);
		// getBlockSize is widened to long before the multiply, so large volumes do not overflow
		// int.
		long block = stat.getBlockSize();
		return block * stat.getAvailableBlocks();
	}
	/**
	 * Gets the same header and progress-interval rules as createDownloadTask. The later
	 * setCallbackProgressTimes call with the config value replaces the earlier 1.
	 */
	public static BaseDownloadTask createSingleThreadDownloadTask(VideoEntry record, DownloadConfig config) {
		BaseDownloadTask task = FileDownloader.getImpl().create(record.getUrl()).setPath(record.getPath()).setCallbackProgressTimes(1)
				.setListener(new DownloadNotificationListener(DownloadNotificationListener.notificationItems)).setCallbackProgressTimes(config.getProgressCallbackCount())
				.setWifiRequired(config.isDownloadWifiOnly());
		setDownloadHeaders(task, record.getUrl());
		if (record.getSize()!=null && !record.getSize().isEmpty()) {
			Long contentLength = Long.valueOf(record.getSize());
			if (contentLength > largeFileThreshold && contentLength < largeFileThreshold * 2) {
				task.setCallbackProgressMinInterval(500);
			} else if (contentLength > largeFileThreshold * 2) {
				task.setCallbackProgressMinInterval(1000);
			}
		} else {
			task.setCallbackProgressMinInterval(1000);
		}
		return task;
	}
	@SuppressLint("NewApi")
	public static String[] getStorageRoots(Context context) {
		// A HashSet drops duplicate roots from the different sources, and the returned order is
		// unspecified.
		final Set<String> rv = new HashSet<>();
		final String rawStorageId = System.getenv("EXTERNAL_STORAGE");
		final String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
		final String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");
		if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
				final File[] files = context.getExternalFilesDirs(null);
				for (File f : files) {
					if (f != null) {
						final String path = f.getAbsolutePath();
						// Cuts each app files directory at "Android/data" to get its volume root
						// with a trailing slash. For example,
						// /storage/emulated/0/Android/data/pkg/files becomes
						// "/storage/emulated/0/".
						rv.add(path.substring(0, path.indexOf("Android/data")));
					}
				}
			} else {
				if (TextUtils.isEmpty(rawStorageId)) {
					rv.addAll(Arrays.asList(getSdCardPaths()));
				} else {
					rv.add(rawStorageId);
				}
			}
		} else {
			String path = "";
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				final String rawUserId;
				// A numeric last folder is taken as a user id. For /storage/emulated/0 the root
				// becomes EMULATED_STORAGE_TARGET + "/0"; otherwise the target is used alone.
				String [] folders = slashPattern.split(Environment.getExternalStorageDirectory().getAbsolutePath());
				String lastFolder = folders[folders.length - 1];
				boolean isDigit;
				try {
					Integer.valueOf(lastFolder);
					isDigit = true;
				} catch (NumberFormatException ignored) {
					isDigit = false;
				}
				rawUserId = isDigit ? lastFolder : "";
				if (TextUtils.isEmpty(rawUserId)) {
					path = rawEmulatedStorageTarget;
				} else {
					path = rawEmulatedStorageTarget + File.separator + rawUserId;
				}
			} else {
				path = rawEmulatedStorageTarget;
			}
			rv.add(path);
		}
		if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
			// SECONDARY_STORAGE holds several roots joined by File.pathSeparator, and each is
			// added.
			final String[] rawSecondaryStorages = rawSecondaryStoragesStr.split(File.pathSeparator);
			Collections.addAll(rv, rawSecondaryStorages);
		}
		return rv.toArray(new String[0]);
	}
	/**
	 * Returns block size times total block count, the whole capacity of the volume holding path.
	 */
	public static long getTotalBytes(String path) {
		StatFs stat = new StatFs(path);
		long blockSize = stat.getBlockSize();
		return blockSize * stat.getBlockCount();
	}
	// 获取当前语言代码
	public static String getLanguageCode(Context context) {
		try {
			String languageCode = context.getResources().getConfiguration().locale.getLanguage();
			if (languageCode.equals("zh") || (languageCode.equals("es") && context.getResources().getConfiguration().locale.getCountry().equals("MX"))) {
				languageCode += '_' + context.getResources().getConfiguration().locale.getCountry();
			}
			return languageCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "en";
	}
	/**
	 * Gives the same available-bytes result as getAvailableBytes, reached through a File path.
	 */
	public static long getFreeSpaceBytes(String path) {
		File file = new File(path);
		StatFs stat = new StatFs(file.getPath());
		long block = stat.getBlockSize();
		return block * stat.getAvailableBlocks();
	}
	public static long getTotalSpace(String path) {
		StatFs stat = new StatFs(path);
		long block = stat.getBlockSize();
		return block * stat.getBlockCount();
	}
}
