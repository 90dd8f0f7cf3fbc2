/*
 * Callback that RecyclerViewAdapter invokes with a tapped row's view and position.
 */
package com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView;

import android.view.View;

public interface RecyclerViewOnItemClickListener {
    void onItemClick(View view, int position);
}
