/*
 * Holds the data of one settings row: its layout kind, an icon resource id, an icon URL, a title,
 * a content text, a red-dot flag and a click listener. It has no logic of its own; the getters
 * return whatever the setters last stored.
 */
package com.obsalin.watch2.GuangChuang.UI.Home;

import android.view.View;

/**
 * One row of the settings list. The view type picks the row layout in SettingAdapter: 0 header,
 * 1 round-image row, 3 button; the default 2 is a plain item row.
 */
public class SettingItem {
    private int viewType = 2;
    /**
     * 0 until set, since int fields start at 0.
     */
    private int iconResId;
    private String iconUrl;
    private String title;
    private String content;
    /**
     * False until setRedDotVisible(true) is called.
     */
    private boolean isRedDotVisible;
    /**
     * Null until setListener is called.
     */
    private View.OnClickListener listener;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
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

    public boolean isRedDotVisible() {
        return isRedDotVisible;
    }

    public void setRedDotVisible(boolean isRedDotVisible) {
        this.isRedDotVisible = isRedDotVisible;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
