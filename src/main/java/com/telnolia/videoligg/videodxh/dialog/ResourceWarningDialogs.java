/*
 * Shows two dialogs for a page where no downloadable video was found: a notice with a dismiss
 * button and an underlined report link, and a confirmation that shows the page's base URL. Tapping
 * the report link closes the notice before opening the confirmation. The confirmation sends an
 * asynchronous issue report only when the config flag is on and isAllowedSite accepts the URL.
 */
package com.telnolia.videoligg.videodxh.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.all.video.downloader.free.download.R;
import com.telnolia.videoligg.AppConfig;
import com.telnolia.videoligg.cache.IssueReporter;
import com.telnolia.videoligg.cache.UrlUtils;

public class ResourceWarningDialogs
{
	/**
	 * Builds and shows the notice at once. The url is not used by the notice itself; it is only
	 * passed on to the report dialog.
	 */
	public static void showNoResourceDialog(final Activity activity, final String url)
	{
		final Dialog dialog = new Dialog(activity, R.style.Theme_Dialog);
		dialog.setContentView(R.layout.video_dia_no_res);
		TextView message = (TextView) dialog.findViewById(R.id.video_no_res_tip);
		// The app name fills the placeholder in the no-resource string, so the message names the
		// app.
		message.setText(activity.getString(R.string.video_no_video_resource, activity
				.getString(R.string.video_app_name)));
		dialog.findViewById(R.id.video_got_it).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		TextView reportTv = (TextView) dialog.findViewById(R.id.video_report_to_us);
		// The underline is added to the paint's flags, so antialiasing stays.
		reportTv.getPaint().setFlags(reportTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		reportTv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Dismissing before opening the report dialog keeps the two dialogs from stacking
				// on the activity.
				dialog.dismiss();
				showReportDialog(activity, url);
			}
		});
		dialog.show();
	}

	/**
	 * Returns false as soon as the lowercased URL contains any listed fragment anywhere, in the
	 * host, path or query, and true otherwise. An empty URL contains none of them and returns
	 * true; a null URL throws a NullPointerException at toLowerCase.
	 */
	public static boolean isAllowedSite(String url) {
		String[] blacklist = new String[] {
			"youtube.com",
			"google.com",
			"googleadservices.com",
			"soundcloud.com",
			"metacafe.com",
			"facebook.com",
			"instagram.com",
			"vimeo.com",
			"tubidy.mobi",
			"liveleak.com",
			"dailymotion.com",
			"xnxx.com",
			"xxxnxx.me",
			"xnxxx.cn",
			"sexjk.com",
			"aflamsex.net",
			"videosporngratisx.net",
			"ixxx.com",
			"xnxx2.pro",
			"pornhub.com",
			"youtu.be",
			"arabysex.com",
			"xnxx.tv",
			"xvideos.com",
			"javmost.com",
			"bing.com",
			"filmmode.com",
			"mvideopornno.xxx",
			"3arabporn.com",
			"drpornogratis.xxx",
			"xxxnxx.org",
			"beegxlxxporn.com",
			"xnxxtime.info",
			"pornoxnxx.club",
			"tubxporn.com",
			"pornhdvideos.net",
			"sexyirani.info",
			"xnxx-cdn.com",
			"pretty.porn",
			"xnxx1.pro",
			"douiamp3.co",
			"xhamster.com",
			"xxnxx.info",
		};

		for (String blocked : blacklist) {
			// This is a substring test, not a host comparison, so a fragment also matches inside a
			// longer host or a query parameter.
			if (url.toLowerCase().contains(blocked)) {
				return false;
			}
		}
		return true;
	}

	public static void showReportDialog(final Activity activity, final String url)
	{
		// The base URL is computed before the check because it is both sent with the report and
		// shown in the dialog.
		String baseUrl = UrlUtils.getBaseUrl(url);
		// Only the report is gated; the confirmation dialog below is shown whether or not anything
		// was sent.
		if (AppConfig.reportEnabled && isAllowedSite(url)) {
			// The report runs asynchronously, so the dialog appears without waiting for it.
			IssueReporter.reportAsync(activity, baseUrl, url);
		}
		final Dialog dialog = new Dialog(activity, R.style.Theme_Dialog);
		dialog.setContentView(R.layout.video_dia_rep_to_us);
		dialog.findViewById(R.id.video_okd).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		TextView urlTv = (TextView) dialog.findViewById(R.id.video_url);
		urlTv.setText(baseUrl);
		// As with the report link, the underline is added to the paint's flags.
		urlTv.getPaint().setFlags(urlTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		dialog.show();
	}
}
