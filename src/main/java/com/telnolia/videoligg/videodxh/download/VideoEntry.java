/*
 * Plain data holder with only getters and setters and no checks. Fields start as 0, null and false
 * until they are set.
 */
package com.telnolia.videoligg.videodxh.download;

/**
 * One video: a row of VideoDatabase once finished, an entry of DownloadListManager while it
 * downloads. The size is the byte count as text.
 */
public class VideoEntry {
    /**
     * DownloadListManager fills this with the FileDownloader task id and looks entries up by it.
     */
    private int id;
    private String name;
    private String url;
    private String path;
    private String page;
    /**
     * DownloadListManager treats an empty value, or one starting with a minus sign, as unknown and
     * replaces it with the file's length.
     */
    private String size;
    /**
     * DownloadListManager's save does not write this flag, so it is lost on restart.
     */
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
