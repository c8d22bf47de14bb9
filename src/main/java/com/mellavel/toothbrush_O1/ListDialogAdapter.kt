/*
 * Adapts a list of DialogListItem entries for a RecyclerView. Each row is inflated from
 * dialog_list_item and bound to the item's name and a check icon. The list, the inflater and the
 * item click listener are passed to BaseRecyclerViewAdapter, which calls the two content hooks
 * below.
 */
package com.mellavel.toothbrush_O1

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mellavel.toothbrush_O1.adapter.BaseRecyclerViewAdapter
import com.mellavel.toothbrush_O1.adapter.OnItemClickListener
import com.mellavel.toothbrush_O1.pojo.DialogListItem

class ListDialogAdapter(context: Context,
                       list: List<DialogListItem>, itemClick: OnItemClickListener<DialogListItem>) : BaseRecyclerViewAdapter<DialogListItem, ListDialogAdapter.ListItemHolder>(context, list, itemClick) {
    override fun onCreateViewHolderContent(parent: ViewGroup, viewType: Int): ListDialogAdapter.ListItemHolder {
        val v = inflater.inflate(R.layout.dialog_list_item, parent, false)
        return ListDialogAdapter.ListItemHolder(v)
    }

    override fun onBindViewHolderContent(holder: ListDialogAdapter.ListItemHolder, position: Int) {
        // The position indexes the base adapter's list directly.
        holder.update(list.get(position))
    }

    class ListItemHolder : RecyclerView.ViewHolder {
        private val nameTv: TextView

        private val checkIv: ImageView

        /**
         * Both views are looked up once per holder and kept in fields, so each bind skips
         * findViewById.
         */
        constructor(v: View) : super(v) {
            nameTv = v.findViewById<View>(R.id.name) as TextView
            checkIv = v.findViewById<View>(R.id.checked) as ImageView
        }


        fun update(t: DialogListItem) {
            nameTv.setText(t.name)
            // GONE rather than INVISIBLE, so an unchecked row takes no space for the icon.
            checkIv.setVisibility(if (t.checked) View.VISIBLE else View.GONE)
        }
    }
}
