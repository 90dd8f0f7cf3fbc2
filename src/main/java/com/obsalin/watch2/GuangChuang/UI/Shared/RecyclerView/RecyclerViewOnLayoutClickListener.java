/*
 * Callback that receives a clicked layout view and an int index.
 */
package com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView;

import android.view.View;

public interface RecyclerViewOnLayoutClickListener {
    void onLayoutClick(View view,int i);
}
