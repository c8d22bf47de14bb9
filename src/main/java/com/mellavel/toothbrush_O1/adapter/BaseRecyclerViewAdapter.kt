/*
 * Base for RecyclerView adapters that keep their own copy of the item list and send row clicks to
 * one optional listener. Subclasses supply view creation and binding. The final create and bind
 * methods wrap them: creation attaches one shared click handler, and binding tags each row with
 * its position, which the handler reads back to find the item. The list helpers change that copy;
 * some trigger a full refresh and some do not.
 */
package com.mellavel.toothbrush_O1.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mellavel.toothbrush_O1.R

abstract class BaseRecyclerViewAdapter<T : Any, VH : RecyclerView.ViewHolder>(
    val context: Context,
    ll: List<T>,
    itemClick: OnItemClickListener<T>?
) : RecyclerView.Adapter<VH>() {
    private var mShowNoDataView = false
    /**
     * Copy of the constructor list, so later changes to the caller's list do not reach the
     * adapter.
     */
    val list: ArrayList<T> = ArrayList<T>(ll)
    private var itemClick: OnItemClickListener<T>? = null
    val inflater: LayoutInflater
    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val holder: VH = onCreateViewHolderContent(parent, viewType)
        // Checked when each holder is created; a listener cleared later stays attached, but it
        // finds itemClick null and does nothing.
        if (itemClick != null) {
            holder.itemView.setOnClickListener(onClickListener)
        }
        return holder
    }

    abstract fun onBindViewHolderContent(holder: VH, position: Int)

    override fun getItemCount(): Int {
        return list.size
    }

    final override fun onBindViewHolder(holder: VH, position: Int) {
        onBindViewHolderContent(holder, position)
        if (itemClick != null) {
            // The click listener reads the position back from this tag
            holder.itemView.setTag(R.id.tag_pos, position)
        }
    }

    abstract fun onCreateViewHolderContent(parent: ViewGroup, viewType: Int): VH

    fun showNoDataView(show: Boolean) {
        this.mShowNoDataView = show
    }

    val isShowNoDataView: Boolean
        get() = this.mShowNoDataView

    fun replaceAll(ll: List<T>) {
        list.clear()
        list.addAll(ll)
        notifyDataSetChanged()
    }

    /**
     * Neither this nor remove calls notify, so the view keeps showing its old rows until some
     * notify call follows.
     */
    fun addItem(t: T) {
        list.add(t)
    }

    fun addAll(ll: List<T>) {
        list.addAll(ll)
        notifyDataSetChanged()
    }

    fun removeAll(ll: List<T>) {
        list.removeAll(ll)
        notifyDataSetChanged()
    }

    open fun removeAll() {
        list.clear()
        notifyDataSetChanged()
    }

    fun remove(t: T) {
        list.remove(t)
    }

    val isEmpty: Boolean
        get() = list.isEmpty()

    /**
     * Throws IndexOutOfBoundsException when the list is empty.
     */
    fun getLastItem(): T {
        return list[list.size - 1]
    }

    open fun clear() {
        list.clear()
        itemClick = null
    }

    private val onClickListener = View.OnClickListener { v ->
        val click = this.itemClick
        if (click != null) {
            val pos: Int = v.getTag(R.id.tag_pos) as Int
            // Ignores stale tagged positions: tapping a row bound at position 4 after the list has
            // shrunk to 3 items does nothing.
            if (pos < list.size) {
                val item: T = list[pos]
                click.onItemClick(item, v, pos)
            }
        }
    }

    /**
     * Runs after the field initializers above, so it replaces the null that itemClick was given at
     * its declaration.
     */
    init {
        this.itemClick = itemClick
        inflater = LayoutInflater.from(context)
    }
}
