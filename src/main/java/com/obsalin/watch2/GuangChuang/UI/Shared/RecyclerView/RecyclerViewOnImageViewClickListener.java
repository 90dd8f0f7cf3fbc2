/*
 * Callback that receives a clicked image view and its row position.
 */
package com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView;

import android.view.View;

public interface RecyclerViewOnImageViewClickListener {
    void onImageViewClick(View view,int position);
}
