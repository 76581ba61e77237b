/*
 * Classifies a file name as video, audio, image or APK by comparing the extension from
 * DisplayUtils.getFileExtension with fixed lists. One stateless shared instance serves all
 * callers.
 */
package com.telnolia.videoligg.cache;

import com.telnolia.videoligg.utils.DisplayUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Tells a file's kind by its extension.
 */
public class FileTypeChecker {
    private static final FileTypeChecker INSTANCE = new FileTypeChecker();
    /**
     * Matches are exact string comparisons against these lowercase entries, so an upper-case
     * extension matches only if getFileExtension lowercases it. A name that fits no list gets
     * false from every check.
     */
    private static final List<String> VIDEO = Arrays.asList("mp4", "webm", "ts", "3gp", "mkv", "mov", "avi", "flv", "m4v");
    private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "aac", "ogg", "wav", "flac", "opus");
    private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp");

    public static FileTypeChecker getInstance() {
        return INSTANCE;
    }

    public boolean isVideo(String fileName) {
        return VIDEO.contains(DisplayUtils.getFileExtension(fileName));
    }

    public boolean isAudio(String fileName) {
        return AUDIO.contains(DisplayUtils.getFileExtension(fileName));
    }

    public boolean isImage(String fileName) {
        return IMAGE.contains(DisplayUtils.getFileExtension(fileName));
    }

    public boolean isApk(String fileName) {
        return "apk".equals(DisplayUtils.getFileExtension(fileName));
    }
}
