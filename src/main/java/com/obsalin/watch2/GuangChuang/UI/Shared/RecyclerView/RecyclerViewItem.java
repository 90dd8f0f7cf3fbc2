package com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView;

/**
 * One row of RecyclerViewAdapter (and an icon of DialogAdapter): icon by URL or resource id,
 * title, content, whether the end arrow shows and whether the row is a header.
 */
public class RecyclerViewItem {
    /**
     * There is no constructor, so every field starts at 0, null or false and changes only through
     * its setter.
     */
    private int iconResId;
    private String iconUrl;
    /**
     * title and content can be null; nothing in this class checks them.
     */
    private String title;
    private String content;
    private boolean isEndImageExists;
    private boolean isHeader;

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isEndImageExists() {
        return isEndImageExists;
    }

    public void setIsEndImageExists(boolean isEndImageExists) {
        this.isEndImageExists = isEndImageExists;
    }

    public boolean isHeader() {
        return isHeader;
    }
}
