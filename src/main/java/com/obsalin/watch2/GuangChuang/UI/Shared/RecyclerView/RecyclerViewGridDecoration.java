package com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps between the cells of a GridLayoutManager list: space pixels between columns and
 * between rows, edgeSpace pixels at the outer edges (0 for none).
 */
public class RecyclerViewGridDecoration extends RecyclerView.ItemDecoration {

    private int edgeSpace;
    private int space;

    public RecyclerViewGridDecoration(Context context, int edgeSpace, int space) {
        this.edgeSpace = edgeSpace;
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int position = parent.getChildAdapterPosition(view);
        // A view being removed or not yet bound has no adapter position and keeps zero offsets.
        if (position < 0) {
            return;
        }
        // Assumes every item takes one span, so position % spanCount is its column.
        int column = position % spanCount;
        // Each cell gives up the same width in total, so the columns stay equal.
        int total = 2 * edgeSpace + (spanCount - 1) * space;
        int perCell = total / spanCount;
        // Example: spanCount 3, edgeSpace 10 and space 10 give total 40 and perCell 13. The lefts
        // are 10, 7, 4 and the rights 3, 6, 9, so each inner gap is 3 + 7 = 6 + 4 = 10.
        outRect.left = edgeSpace + column * (space - perCell);
        outRect.right = perCell - outRect.left;
        // The first row gets edgeSpace above it; every later row gets space, which is the gap
        // between rows.
        outRect.top = position < spanCount ? edgeSpace : space;
        // The row count is rounded up: 7 items in 3 columns make 3 rows, and only items in the
        // last row get edgeSpace below.
        int rows = (parent.getAdapter().getItemCount() + spanCount - 1) / spanCount;
        outRect.bottom = position / spanCount == rows - 1 ? edgeSpace : 0;
    }
}
