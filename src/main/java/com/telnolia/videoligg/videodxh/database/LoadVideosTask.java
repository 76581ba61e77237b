/*
 * Reloads the finished-video list off the UI thread. doInBackground hands its arguments to
 * loadVideos, which refreshes VideoDatabase while holding a static lock. onPostExecute then sends
 * message 0 to VideoFilesAct and FinishedVideosFragment so that both redraw from the new list.
 */
package com.telnolia.videoligg.videodxh.database;

import android.content.Context;
import android.os.AsyncTask;

import com.telnolia.videoligg.videodxh.VideoFilesAct;
import com.telnolia.videoligg.videodxh.finished.FinishedVideosFragment;

public class LoadVideosTask extends AsyncTask {

    Context context;
    /**
     * Static, so every task instance shares it and two tasks never reload at the same time.
     */
    private static String lock = "lock";

    public LoadVideosTask(Context context){
        this.context = context;
    }

    protected String loadVideos(Object... obj) {
        synchronized (lock) {
            VideoDatabase.getInstance(context).reloadVideos();
        }
        return null;
    }

    protected void notifyLoaded(String msg) {
        VideoFilesAct.postMessage(0);
        FinishedVideosFragment.sendMessage(0);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadVideos(objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        notifyLoaded((String) o);
    }
}
