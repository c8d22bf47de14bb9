package com.mellavel.toothbrush_O1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter whose rows are {@link ItemHolder}s that inflate their own layout.
 * Subclasses only say which holder to build ({@link #getItemHolder(int)}) and how a holder shows
 * one item ({@link ItemHolder#refreshData(Object)}).
 *
 * <p>The list passed in is kept as is, not copied: a caller that adds to or removes from its own
 * list (or a subclass that edits {@link #datas}) changes what this adapter shows, and only has to
 * call a notify method afterwards. A null list is replaced by a new empty one.
 *
 * <p>Written in Java so that subclasses may declare {@code refreshData} with either a nullable or
 * a non-null parameter.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseAdapter<T>.ItemHolder> {

    /**
     * The context rows are inflated with; subclasses also use it for strings and dialogs.
     */
    protected Context mContext;

    /**
     * The rows, in display order. This is the caller's own list object.
     */
    public final List<T> datas;

    /**
     * The RecyclerView a holder is being created for; set only while getItemHolder runs, so the
     * row layout gets the parent's layout params.
     */
    @Nullable
    private ViewGroup mCreatingParent;

    public BaseAdapter(@Nullable Context context, @Nullable List<T> datas) {
        this.mContext = context;
        this.datas = datas != null ? datas : new ArrayList<T>();
    }

    /**
     * Builds a new holder for the given view type; called once per created row view.
     */
    public abstract ItemHolder getItemHolder(int viewType);

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mCreatingParent = parent;
        try {
            return getItemHolder(viewType);
        } finally {
            mCreatingParent = null;
        }
    }

    /**
     * Stores the row's item in the holder, then lets the holder redraw itself from it.
     */
    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        holder.bindData(datas.get(position));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Inflates a row layout, against the RecyclerView when called from onCreateViewHolder.
     */
    private View inflateItem(@LayoutRes int layoutId) {
        ViewGroup parent = mCreatingParent;
        Context context = parent != null ? parent.getContext() : mContext;
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    /**
     * One row. The constructor inflates the given layout as the row's itemView, so subclasses can
     * look up views and set listeners in their own init blocks.
     */
    public abstract class ItemHolder extends RecyclerView.ViewHolder {

        private T mItemData;

        public ItemHolder(@LayoutRes int layoutId) {
            super(inflateItem(layoutId));
        }

        /**
         * The item this row was last bound to (null before the first bind).
         */
        public T getItemData() {
            return mItemData;
        }

        void bindData(T data) {
            mItemData = data;
            refreshData(data);
        }

        /**
         * Redraws this row from its item. Runs on every bind, including for recycled rows.
         */
        public abstract void refreshData(T data);
    }
}
