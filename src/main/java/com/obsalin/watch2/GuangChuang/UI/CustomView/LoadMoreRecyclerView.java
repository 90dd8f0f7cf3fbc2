package com.obsalin.watch2.GuangChuang.UI.CustomView;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView (with a LinearLayoutManager) that asks its LoadMoreListener for the next page once
 * the last row shows; it asks again only after notifyMoreFinish(true), which also redraws the rows.
 */
public class LoadMoreRecyclerView extends RecyclerView {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private LoadMoreListener loadMoreListener;
    private boolean isLoadingMore = false;
    private boolean hasMore = true;

    public LoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy < 0 is an upward scroll. isLoadingMore stops a second request while a slow
                // load runs and the list still rests at the end.
                if (loadMoreListener == null || isLoadingMore || !hasMore || dy < 0) {
                    return;
                }
                int itemCount = getAdapter() == null ? 0 : getAdapter().getItemCount();
                // Needs a LinearLayoutManager or a subclass such as GridLayoutManager; any other
                // layout manager throws ClassCastException here.
                int lastVisible = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
                if (itemCount > 0 && lastVisible == itemCount - 1) {
                    isLoadingMore = true;
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Ends the running load and shows the rows the adapter has now; hasMore false stops further
     * loads.
     */
    public void notifyMoreFinish(boolean hasMore) {
        this.hasMore = hasMore;
        isLoadingMore = false;
        // Needs an adapter. The whole list is redrawn, not only the added rows.
        getAdapter().notifyDataSetChanged();
    }
}
