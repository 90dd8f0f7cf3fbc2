/*
 * Callback that receives a clicked button's view and its row position.
 */
package com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView;

import android.view.View;

public interface RecyclerViewOnButtonClickListener {
    void onButtonClick(View view,int position);
}
