package com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item animator of the select lists: adds and removes animate, but a row changed in place (its
 * check mark) is redrawn at once instead of cross-fading.
 */
public class RecyclerViewItemAnimator extends DefaultItemAnimator {

    public RecyclerViewItemAnimator() {
        // Without this, notifyItemChanged cross-fades between the old and new row views.
        setSupportsChangeAnimations(false);
    }
}
