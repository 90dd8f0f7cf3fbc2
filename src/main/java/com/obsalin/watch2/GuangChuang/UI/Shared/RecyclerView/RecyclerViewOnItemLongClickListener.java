/*
 * Long-press callback; returning true tells the view that the press is consumed.
 */
package com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView;

import android.view.View;

public interface RecyclerViewOnItemLongClickListener {
    boolean onItemLongClick(View view, int position);
}
