/*
 * Loads video thumbnails off the main thread through a small builder: with() returns a Request,
 * load, into and kind set its fields, and start runs the job. ThumbnailUtils makes the bitmap on
 * one of two pooled worker threads, and the result is posted back to the main thread. The view's
 * tag holds the path asked for last, so a late result for a reused view is dropped.
 */
package com.telnolia.videoligg.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Makes a video's thumbnail in the background and shows it in an image view, unless the view was
 * given another video in the meantime.
 */
public class ThumbnailLoader {
    /**
     * At most two thumbnails are made at once per loader; further requests wait in the pool's
     * queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The context is not used. Each call gives a fresh Request that shares this loader's pool and
     * handler.
     */
    public Request with(Context context) {
        return new Request();
    }

    public class Request {
        private String path;
        private ImageView target;
        private int kind = MediaStore.Images.Thumbnails.MINI_KIND;

        public Request load(String path) {
            this.path = path;
            return this;
        }

        public Request into(ImageView target) {
            this.target = target;
            return this;
        }

        /**
         * "micro" makes a small square thumbnail; anything else a larger one.
         */
        public Request kind(String kind) {
            this.kind = "micro".equals(kind) ? MediaStore.Images.Thumbnails.MICRO_KIND : MediaStore.Images.Thumbnails.MINI_KIND;
            return this;
        }

        public void start() {
            // Copying the fields into finals lets the Request be changed or reused after start
            // without altering the running job.
            final String videoPath = path;
            final ImageView view = target;
            final int thumbnailKind = kind;
            // The tag must be set before the job is queued, so the main-thread check compares
            // against the newest path. Clearing the image keeps a reused view from showing the
            // previous video in the meantime.
            view.setTag(videoPath);
            view.setImageDrawable(null);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // createVideoThumbnail may return null for a file it cannot read, and the view
                    // then stays empty.
                    final Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, thumbnailKind);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Suppose start was called again for this view with path B while A was
                            // loading. The tag is then B, so A's bitmap is discarded.
                            if (videoPath.equals(view.getTag())) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            });
        }
    }
}
