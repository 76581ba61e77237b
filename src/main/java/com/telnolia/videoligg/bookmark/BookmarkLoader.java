package com.telnolia.videoligg.bookmark;

import android.app.Activity;
import android.text.TextUtils;

import com.all.video.downloader.free.download.R;
import com.anthonycr.bonsai.Single;
import com.anthonycr.bonsai.SingleAction;
import com.anthonycr.bonsai.SingleSubscriber;
import com.telnolia.videoligg.VideoBroApp;
import com.telnolia.videoligg.data.Bookmark;
import com.telnolia.videoligg.data.bookmark.BookmarkRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.inject.Inject;

/**
 * Writes the page of the user's bookmarks; its buttons call HistoryJsBridge as VideoBridge.
 */
public class BookmarkLoader {
    /**
     * Filled by inject(this) in the constructor. It must be set before a subscriber runs the
     * action of createBookmarkPage.
     */
    @Inject
    BookmarkRepository bookmarkRepository;

    private final Activity activity;

    public BookmarkLoader(Activity activity) {
        VideoBroApp.getAppComponent().inject(this);
        this.activity = activity;
    }

    /**
     * The page as a file URL.
     */
    public Single<String> createBookmarkPage() {
        return Single.create(new SingleAction<String>() {
            @Override
            public void onSubscribe(SingleSubscriber<String> subscriber) {
                StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                        + "<meta name=\"viewport\" content=\"width=device-width\"><title>")
                        .append(activity.getString(R.string.video_action_bookmarks))
                        .append("</title><style>body{font-family:sans-serif;margin:8px}"
                                + ".item{display:flex;align-items:center;padding:8px 0;border-bottom:1px solid #ddd}"
                                + ".item a{flex:1;color:#212121}button{margin-left:4px}</style></head><body><p>")
                        .append("<button onclick=\"VideoBridge.onMoreClick()\">")
                        .append(activity.getString(R.string.video_action_history)).append("</button></p>");
                // The repository is read at subscribe time on the subscribing thread, so the page
                // lists the bookmarks as they are then, in the repository's order.
                for (Bookmark bookmark : bookmarkRepository.getAllBookmarks()) {
                    String url = TextUtils.htmlEncode(bookmark.getUrl());
                    // An empty or null title falls back to the URL, so every link has visible
                    // text. Both values are HTML-escaped because they go into attributes and text;
                    // for example, a title A & B is written as A &amp; B.
                    String title = TextUtils.htmlEncode(TextUtils.isEmpty(bookmark.getTitle()) ? bookmark.getUrl() : bookmark.getTitle());
                    page.append("<div class=\"item\" data-url=\"").append(url).append("\" data-title=\"").append(title)
                            .append("\"><a href=\"").append(url).append("\">").append(title).append("</a>")
                            .append("<button class=\"tab\">+</button><button class=\"edit\">")
                            .append(activity.getString(R.string.video_title_edit_bookmark))
                            .append("</button><button class=\"delete\">")
                            .append(activity.getString(R.string.video_action_delete)).append("</button></div>");
                }
                // dataset returns the attribute values unescaped, so the bridge receives the
                // original URL and title. Mind the argument order: onEditBookmark takes title then
                // url, while onBookmarkDelete takes url then title. A click on the link itself is
                // not a button, so the handler returns and the link navigates as usual.
                page.append("<script>document.body.addEventListener('click',function(e){"
                        + "var item=e.target.closest('.item');if(!item||e.target.tagName!='BUTTON')return;"
                        + "var url=item.dataset.url,title=item.dataset.title;"
                        + "if(e.target.className=='tab')VideoBridge.openInNewTb(url);"
                        + "if(e.target.className=='edit')VideoBridge.onEditBookmark(title,url);"
                        + "if(e.target.className=='delete')VideoBridge.onBookmarkDelete(url,title);});"
                        + "</script></body></html>");
                // The same file name is used on every call, so each new page replaces the previous
                // one.
                File file = new File(activity.getFilesDir(), "bookmarks.html");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(page.toString().getBytes("UTF-8"));
                    // The URL is emitted only after the write succeeds. An IOException from
                    // opening or writing the file goes to onError instead.
                    subscriber.onItem("file://" + file.getAbsolutePath());
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        });
    }
}
