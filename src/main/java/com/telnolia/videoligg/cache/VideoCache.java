/*
 * Keeps a process-wide, in-memory record of found video links, grouped by the page URL they came
 * from, plus a list of distinct URLs, and classifies URLs by substring tests. addEntry files
 * entries under their page, replaceEntry swaps in a newer entry that has the same link, and
 * getEntries and hasEntryForUrl read them back. Multi-step work on the shared synchronized map
 * locks the map itself. The classifiers lower-case the URL and test either fixed substrings or
 * values read from RemoteConfig on each call, so a changed remote setting applies at the next
 * check.
 */
package com.telnolia.videoligg.cache;

import android.content.Context;
import android.text.TextUtils;

import com.telnolia.videoligg.videodxh.extractor.RemoteConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VideoCache {
	
	/**
	 * One found link with its display data; a new entry starts not downloaded and enabled.
	 */
	public static class CacheEntry { 
		public String size;
		public String extension;
		public String url;
		public String title;
		public String pageUrl;
		public String quality;
		public boolean downloaded = false;
		public boolean enabled = true;
	}
	
	private static ArrayList<String> pendingUrls = new ArrayList<>();
	private static ArrayList<String> seenUrls = new ArrayList<>();
	public static ArrayList<CacheEntry> entries = new ArrayList<>();
	
	/**
	 * Guarded by its own lock in addUniqueUrl, so the check and the add happen as one step and the
	 * list holds no duplicates.
	 */
	private static List<String> uniqueUrls = Collections.synchronizedList(new ArrayList<String>()); 
	// Entries grouped by the page URL they were found on
	private static Map<String, ArrayList<CacheEntry>> entriesByPageUrl = Collections.synchronizedMap(new HashMap<String, ArrayList<CacheEntry>>());

	/**
	 * Duplicates are kept: adding two entries with the same url to one page leaves both in its
	 * list. HashMap accepts a null key, so entries with a null pageUrl are grouped together under
	 * null.
	 */
	public static void addEntry(CacheEntry entry) {
		synchronized (entriesByPageUrl) {
			if (entriesByPageUrl.containsKey(entry.pageUrl)) {
				entriesByPageUrl.get(entry.pageUrl).add(entry);
			} else {
				ArrayList<CacheEntry> entriesForPage = new ArrayList<>();
				entriesForPage.add(entry);
				entriesByPageUrl.put(entry.pageUrl, entriesForPage);
			}
		}
	}

	/**
	 * Null or empty URLs are dropped, and a URL that is already present is not added again.
	 */
	public static void addUniqueUrl(String url) {
		synchronized (uniqueUrls) {
			if (!TextUtils.isEmpty(url) && !uniqueUrls.contains(url)) {
				uniqueUrls.add(url);
			}
		}
	}

	/**
	 * An unset setting (empty while the remote config is absent) matches no URL.
	 */
	private static boolean containsSetting(String url, String setting) {
		return !TextUtils.isEmpty(setting) && url.toLowerCase().contains(setting);
	}

	/**
	 * The URL is lower-cased once here and then checked against three settings; any one match
	 * returns true.
	 */
	public static boolean matchesSiteKeyA(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		url = url.toLowerCase();
		return containsSetting(url, RemoteConfig.getSetting12(context))
                || containsSetting(url, RemoteConfig.getSetting13(context))
                || containsSetting(url, RemoteConfig.getSetting14(context));
	}

    public static boolean matchesSiteKeyB(Context context, String url) {
        return !TextUtils.isEmpty(url) && containsSetting(url, RemoteConfig.getSetting2(context));
    }
	
	/**
	 * Replaces only the first entry whose url equals entry.url, in whichever page the key
	 * iteration reaches first (HashMap order is unspecified). For example, with pages P1 [a, b]
	 * and P2 [b], a new b entry replaces just one of the two. Returns false for an empty url or
	 * when nothing matches.
	 */
	public static boolean replaceEntry(CacheEntry entry) {
		try {
			boolean replaced = false;
            if (entriesByPageUrl != null) {
				if (TextUtils.isEmpty(entry.url)) {
					return false;
				}
				// Iterating the synchronized map's keys needs its lock, or an addEntry for a new page
				// on another thread breaks the scan.
				synchronized (entriesByPageUrl) {
					Set<String> keySet = entriesByPageUrl.keySet();
					for (String key : keySet) {
						if (replaced) {
							break;
						}
						// An exception inside one page's scan, such as a stored entry with a null
						// url, is printed and ends the scan of that page only; the other pages are
						// still searched.
						try {
							ArrayList<CacheEntry> siteEntries = entriesByPageUrl.get(key);
							if (siteEntries != null) {
								int size = siteEntries.size();
								for (int i=0; i<size; i++) {
									CacheEntry iteratedEntry = siteEntries.get(i);
									if (iteratedEntry.url.equals(entry.url)) {
										// A match counts as replaced even if the set below fails
										replaced = true;
										entriesByPageUrl.get(key).set(i, entry);
										break;
									}
								}
							}
						} catch (Exception pathExc) {
							pathExc.printStackTrace();
						}
					}
				}
			}
			return replaced;
		} catch (Exception exc) {
			exc.printStackTrace();
			return false;
		}
	}

	/**
	 * Each call to contains on the synchronized list takes the list's lock, so no outer block is
	 * needed for this single read.
	 */
	public static boolean containsUniqueUrl(String url) {
		return uniqueUrls != null && !TextUtils.isEmpty(url) && uniqueUrls.contains(url);
	}

	/**
	 * The list is emptied but its key stays in the map, so later getEntries calls return this
	 * same, now empty, list.
	 */
	public static void clearEntries(String refererUrl) {
		if (entriesByPageUrl.containsKey(refererUrl)) {
			entriesByPageUrl.get(refererUrl).clear();
		}
	}

	public static boolean matchesSiteKeyC(Context context, String url) {
        return !TextUtils.isEmpty(url) && containsSetting(url, RemoteConfig.getSetting3(context));
    }

	/**
	 * Returns the map's own list, so changes made by the caller show up in the cache. For an empty
	 * or unknown referer it returns a new list that is not stored, so adding to it records
	 * nothing.
	 */
	public static ArrayList<CacheEntry> getEntries(String refererUrl) {
		if (!TextUtils.isEmpty(refererUrl) && entriesByPageUrl != null && entriesByPageUrl.containsKey(refererUrl)) {
			return entriesByPageUrl.get(refererUrl);
		} else {
			return new ArrayList<>();
		}
	}

    public static boolean matchesSiteKeyD(Context context, String url) {
        return !TextUtils.isEmpty(url) && containsSetting(url, RemoteConfig.getSetting4(context));
    }

	public static boolean matchesSiteKeyE(Context context, String url) {
		return !TextUtils.isEmpty(url) && containsSetting(url, RemoteConfig.getSetting5(context));
	}

	/**
	 * Read-only form of the replaceEntry scan: true as soon as any page holds an entry with
	 * exactly this url, with the same handling of per-page exceptions.
	 */
	public static boolean hasEntryForUrl(String url) {
		try {
			boolean hasEntry = false;
            if (entriesByPageUrl != null) {
				if (TextUtils.isEmpty(url)) {
					return false;
				}
				synchronized (entriesByPageUrl) {
					Set<String> keySet = entriesByPageUrl.keySet();
					for (String key : keySet) {
						if (hasEntry) {
							break;
						}
						try {
							ArrayList<CacheEntry> siteEntries = entriesByPageUrl.get(key);
							if (siteEntries != null) {
								int size = siteEntries.size();
								for (int i=0; i<size; i++) {
									CacheEntry iteratedEntry = siteEntries.get(i);
									if (iteratedEntry.url.equals(url)) {
										hasEntry = true;
										break;
									}
								}
							}
						} catch (Exception pathExc) {
							pathExc.printStackTrace();
						}
					}
				}
			}
			return hasEntry;
		} catch (Exception exc) {
			exc.printStackTrace();
			return false;
		}
	}

	public static boolean matchesSiteKeyH(Context context, String url) {
        return !TextUtils.isEmpty(url) && containsSetting(url, RemoteConfig.getSetting8(context));
    }

	/**
	 * Both substrings must appear in the lower-cased URL, in any order and anywhere, including the
	 * query string.
	 */
	public static boolean isXvideosPreviewUrl(String url) {
		return !TextUtils.isEmpty(url) && url.toLowerCase().contains("xvideos")
                && url.toLowerCase().contains("/videopreview/");
	}

    public static boolean matchesSiteKeyF(Context context, String url) {
        return !TextUtils.isEmpty(url) && containsSetting(url, RemoteConfig.getSetting6(context));
    }

	public static boolean isXnxxPreviewUrl(String url) {
		return !TextUtils.isEmpty(url) && url.toLowerCase().contains("xnxx")
				&& url.toLowerCase().contains("/videopreview/");
	}

	public static boolean matchesSiteKeyG(Context context, String url) {
        return !TextUtils.isEmpty(url) && containsSetting(url, RemoteConfig.getSetting7(context));
    }

	public static boolean isYoutubeUrl(String url) {
		return !TextUtils.isEmpty(url) && url.toLowerCase().contains("youtube.com");
	}

	/**
	 * Needs the remote setting and a literal "view?t=" part; because the URL is lower-cased first,
	 * "View?T=" also passes.
	 */
	public static boolean matchesSiteKeyI(Context context, String url) {
		return !TextUtils.isEmpty(url) && containsSetting(url, RemoteConfig.getSetting9(context))
				&& url.toLowerCase().contains("view?t=");
	}

	public static boolean isGooglevideoUrl(String url) {
		return !TextUtils.isEmpty(url) && url.toLowerCase().contains("googlevideo.com");
	}

	public static boolean matchesSiteKeyJ(Context context, String url) {
		return !TextUtils.isEmpty(url) && containsSetting(url, RemoteConfig.getSetting10(context));
	}

	/**
	 * Plain substring tests, so a URL like "a.m3u8?x=1" matches, and so does any URL with ".ts"
	 * anywhere, for example in a path segment or host name.
	 */
	public static boolean isStreamSegmentUrl(String url) {
		return !TextUtils.isEmpty(url) && (url.toLowerCase().contains(".ts") || url.toLowerCase().contains(".m3u8")
				|| url.toLowerCase().contains(".m4s"));
	}

	public static boolean matchesSiteKeyK(Context context, String url) {
		return !TextUtils.isEmpty(url) && containsSetting(url, RemoteConfig.getSetting11(context));
	}

	/**
	 * The first two hosts match on their own, while the third branch needs both the "thumb-v" part
	 * and the host suffix.
	 */
	public static boolean isCdnUrl(String url) {
		return !TextUtils.isEmpty(url)
                && (url.toLowerCase().contains("vcdn.tsyndicate.com")
                || url.toLowerCase().contains("ip107321536.ahcdn.com")
                || (url.toLowerCase().contains("thumb-v")
                && url.toLowerCase().contains(".xhcdn.com/")));
	}


	public static boolean matchesSiteKeyO(Context context, String url) {
		return !TextUtils.isEmpty(url) && containsSetting(url, RemoteConfig.getSetting15(context))
				&& url.toLowerCase().contains("video/");
	}

	public static boolean isDashUrl(String url) {
		return !TextUtils.isEmpty(url)
				&& (url.toLowerCase().contains("/dash/videos/")
				|| url.toLowerCase().contains("/ads_videos/"));
	}

	public static boolean matchesSiteKeyP(Context context, String url) {
		return !TextUtils.isEmpty(url) && containsSetting(url, RemoteConfig.getSetting16(context));
	}

	/**
	 * Uses startsWith and endsWith on the lower-cased URL, so a query string after ".mp4" makes
	 * this false.
	 */
	public static boolean isYoujizzMp4Url(String url) {
		return !TextUtils.isEmpty(url) && url.toLowerCase().startsWith("https://yjo.youjizz.com/")
                && url.toLowerCase().endsWith(".mp4");
	}

	public static boolean matchesSiteKeyQ(Context context, String url) {
		return !TextUtils.isEmpty(url) && containsSetting(url, RemoteConfig.getSetting17(context));
	}

	public static boolean isOpenloadEmbedUrl(String url) {
		return !TextUtils.isEmpty(url) && url.toLowerCase().contains("xx.fbcdn.net/rsrc.php")
                && url.toLowerCase().contains("openload.co/embed/");
	}

	/**
	 * Combines only the fixed-substring checks; none of the remote-setting matchers take part, so
	 * this gives the same result whatever RemoteConfig holds.
	 */
	public static boolean isKnownVideoUrl(String url) {
		return !TextUtils.isEmpty(url)
				&& (isYoutubeUrl(url) || isXvideosPreviewUrl(url) || isXnxxPreviewUrl(url) || isCdnUrl(url)
				|| isDashUrl(url) || isYoujizzMp4Url(url) || isOpenloadEmbedUrl(url) || isGooglevideoUrl(url)
				|| isStreamSegmentUrl(url));
	}

	/**
	 * True when the lower-cased URL contains any one of the listed host substrings, wherever it
	 * appears in the URL.
	 */
	public static boolean isSocialMediaUrl(String url) {
		return !TextUtils.isEmpty(url) && (url.toLowerCase().contains("facebook.com")
				|| url.toLowerCase().contains("instagram.com") || url.toLowerCase().contains("weibo.cn")
				|| url.toLowerCase().contains("reddit.com") || url.toLowerCase().contains("twitter.com")
				|| url.toLowerCase().contains("aparat.com") || url.toLowerCase().contains("daum.net")
				|| url.toLowerCase().contains("qq.com") || url.toLowerCase().contains("9gag.com")
				|| url.toLowerCase().contains("archive.org") || url.toLowerCase().contains("indoxxi.bz"));
	}
	
}
