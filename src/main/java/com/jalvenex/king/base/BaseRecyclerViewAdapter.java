/*
 * Subclasses bind rows from data. The mutators below change only the list and send no notify call,
 * so the caller must tell the RecyclerView about every change.
 */
package com.jalvenex.king.base;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.jalvenex.king.R;
import com.jalvenex.king.utils.AnimateFirstDisplayListener;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter holding its rows in data; row clicks go to the ViewClickListener with the row's
 * position.
 */
public abstract class BaseRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * position is the row's index in data.
     */
    public interface ViewClickListener {
        void onClick(@NonNull View view, int position);
    }

    /**
     * Never null. getData() returns this same list, so changes made through it change the
     * adapter's rows.
     */
    @NonNull
    protected List<T> data = new ArrayList<>();
    /**
     * Null until setClickListener is called, so subclasses must check it before calling it.
     */
    protected ViewClickListener clickListener;
    /**
     * Shows loading_error while loading, for an empty address and on failure, and caches results
     * in memory and on disk.
     */
    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.loading_error)
            .showImageForEmptyUri(R.drawable.loading_error)
            .showImageOnFail(R.drawable.loading_error)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
    protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public void setClickListener(ViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    public List<T> getData() {
        return data;
    }

    public void add(T item) {
        data.add(item);
    }

    /**
     * index must lie between 0 and size(); otherwise the list throws IndexOutOfBoundsException.
     */
    public void add(int index, T item) {
        data.add(index, item);
    }

    public void addAll(List<T> items) {
        data.addAll(items);
    }

    /**
     * Removes by position and throws for an index outside the list.
     */
    public void remove(int index) {
        data.remove(index);
    }

    public void clear() {
        data.clear();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
