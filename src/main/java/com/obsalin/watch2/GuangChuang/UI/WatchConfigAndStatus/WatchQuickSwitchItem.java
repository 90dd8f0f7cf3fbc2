package com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus;

import android.view.View;

/**
 * One row of the quick switch list: icon, title, the watch's current status (0 off, non-zero on),
 * a listener for the row and one for its switch.
 */
public class WatchQuickSwitchItem {
    /**
     * A plain holder with no constructor: the ids start at 0 and the status at 0 (off) until their
     * setters run.
     */
    private int iconResId;
    private int titleResId;
    private int itemStatus;
    private View.OnClickListener listener;
    /**
     * listener is for the whole row and switchListener for its switch. Either stays null until
     * set, and nothing in this class checks for null.
     */
    private View.OnClickListener switchListener;

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }

    public int getItemStatus() {
        return itemStatus;
    }

    public void setItemStatus(int itemStatus) {
        this.itemStatus = itemStatus;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public View.OnClickListener getSwitchListener() {
        return switchListener;
    }

    public void setSwitchListener(View.OnClickListener switchListener) {
        this.switchListener = switchListener;
    }
}
