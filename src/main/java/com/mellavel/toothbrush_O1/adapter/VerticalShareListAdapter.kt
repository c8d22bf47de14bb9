/*
 * Shows shared-user rows with an avatar, a nickname and an empty contact field, plus a per-row
 * delete control that is visible only in edit mode. A tap on that control passes the row's
 * ShareDetail to the callback set through setOnDeleteCallback. The adapter drops an entry only
 * when deleteShare is called, and that call changes the caller's own list, since data is the list
 * passed in. Toggling edit mode and deleting both rebind every row through notifyDataSetChanged.
 */
package com.mellavel.toothbrush_O1.adapter

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.pojo.ShareSnResp.ShareDetail
import com.mellavel.toothbrush_O1.utils.ext.UserHelper

class VerticalShareListAdapter(context: Context, val data: ArrayList<ShareDetail>) : BaseAdapter<ShareDetail>(context, data) {
    /**
     * Read in refreshData on every bind, so a change shows only after a rebind.
     */
    private var mIsEdit: Boolean = false
    private var mDeleteCallback: ((shareDetail: ShareDetail?) -> Unit)? = null

    override fun getItemHolder(viewType: Int): ItemHolder {
        return Holder()
    }

    fun editShareList(isEdit: Boolean) {
        mIsEdit = isEdit
        notifyDataSetChanged()
    }

    fun deleteShare(shareDetail: ShareDetail) {
        data.remove(shareDetail)
        notifyDataSetChanged()
    }
    
    fun setOnDeleteCallback(callback: ((shareDetail: ShareDetail?) -> Unit)?) {
        mDeleteCallback = callback
    }

    inner class Holder : BaseAdapter<ShareDetail>.ItemHolder(R.layout.ac_share_list_v_item) {
        override fun refreshData(value: ShareDetail?) {
            // The avatar key is trimmed first; a missing head passes null to the loader.
            var head = value?.head?.trim()
            UserHelper.loadUserAvatar(itemView.findViewById(R.id.iv_user_avatar), head)
            itemView.findViewById<RelativeLayout>(R.id.rl_share_delete).visibility = if (mIsEdit) View.VISIBLE else View.GONE
            itemView.findViewById<AppCompatTextView>(R.id.tv_user_nick).text = value?.nick ?: ""
            // Cleared on each bind so a recycled view never keeps stale text.
            itemView.findViewById<AppCompatTextView>(R.id.tv_user_contact).text = ""
            itemView.findViewById<RelativeLayout>(R.id.rl_share_delete).setOnClickListener {
                mDeleteCallback?.invoke(value)
            }
        }
    }
}
