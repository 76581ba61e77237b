package com.telnolia.videoligg.constants;

import android.os.Environment;

import java.io.File;

public final class FolderConstants {
    /**
     * The download folder of a fresh install, and the one the folder chooser's default button
     * restores.
     */
    public static final String DEFAULT_FOLDER = new File(Environment.getExternalStorageDirectory(),
            "VideoDownloader").getAbsolutePath();

    private FolderConstants() {
    }
}
