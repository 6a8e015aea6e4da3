package com.jalvenex.king.views;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore when the list is scrolled (or laid out) to within a few rows of its end, once
 * for each content of the list: the next call waits until the adapter reports a change, such as
 * an appended page or a reload.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    private static final int NO_FOOTER = -1;
    private final int visibleThreshold = 5;
    private int currentPage = 0;
    /**
     * The item count at the last request. At -1 the next scroll may request again; onChanged()
     * resets it to that.
     */
    private int requestedAtCount = -1;
    private final LinearLayoutManager layoutManager;
    private RecyclerView.Adapter<?> observedAdapter;
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        // Only onChanged is handled, so the adapter must call notifyDataSetChanged(); range
        // notifications leave requestedAtCount as it is.
        @Override
        public void onChanged() {
            requestedAtCount = -1;
        }
    };

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        RecyclerView.Adapter<?> adapter = view.getAdapter();
        if (adapter == null) {
            return;
        }
        // Registers on the first scroll and moves to a swapped-in adapter, so resets come from the
        // list being shown.
        if (adapter != observedAdapter) {
            if (observedAdapter != null) {
                observedAdapter.unregisterAdapterDataObserver(observer);
            }
            adapter.registerAdapterDataObserver(observer);
            observedAdapter = adapter;
        }
        int totalItemCount = layoutManager.getItemCount();
        // A loading footer row at the end is not an item of the list.
        int footerViewType = getFooterViewType(NO_FOOTER);
        if (footerViewType != NO_FOOTER && totalItemCount > 0
                && adapter.getItemViewType(totalItemCount - 1) == footerViewType) {
            totalItemCount--;
        }
        if (totalItemCount != requestedAtCount
                && layoutManager.findLastVisibleItemPosition() + visibleThreshold > totalItemCount) {
            requestedAtCount = totalItemCount;
            // Counts every request since creation; nothing here resets it.
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);

    /**
     * The view type of a loading footer row, or defaultNoFooterViewType when the list has none.
     */
    public abstract int getFooterViewType(int defaultNoFooterViewType);
}
