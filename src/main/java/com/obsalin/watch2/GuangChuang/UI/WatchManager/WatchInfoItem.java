/*
 * Plain holder for one WatchInfoAdapter row. Its fields start as defaults: icon id 0, null texts,
 * no arrow, null listener. The adapter treats 0 as no icon and null text as blank, and passes the
 * listener straight to the row view.
 */
package com.obsalin.watch2.GuangChuang.UI.WatchManager;

import android.view.View;

/**
 * 手表信息列表的一行：图标、标题、内容、右箭头和点击事件
 */
public class WatchInfoItem {
    /**
     * 0 (the default) means no icon; the adapter then leaves the image untouched.
     */
    private int iconResId;
    private String title;
    private String content;
    private boolean isEndImageExists;
    /**
     * Set on the whole row view each time it is bound.
     */
    private View.OnClickListener listener;

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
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

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
