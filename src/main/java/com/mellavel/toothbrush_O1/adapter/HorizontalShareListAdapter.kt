/*
 * Shows share entries as a horizontal row of user avatars. Tapping any row passes the whole
 * backing list, not the tapped entry, to one callback set from outside.
 */
package com.mellavel.toothbrush_O1.adapter

import android.content.Context
import android.widget.ImageView
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.pojo.ShareSnResp.ShareDetail
import com.mellavel.toothbrush_O1.utils.ext.UserHelper

class HorizontalShareListAdapter(context: Context, val data: ArrayList<ShareDetail>) :
    BaseAdapter<ShareDetail>(context, data) {
    /**
     * While this is null, taps do nothing.
     */
    private var mClickCallback: ((ArrayList<ShareDetail>) -> Unit)? = null
    override fun getItemHolder(viewType: Int): ItemHolder {
        return Holder()
    }

    inner class Holder : BaseAdapter<ShareDetail>.ItemHolder(R.layout.ac_share_list_h_item) {
        init {
            // Each holder sets its listener once, but the callback is read at tap time, so calling
            // setClickCallback later still reaches holders that already exist.
            itemView.setOnClickListener { mClickCallback?.invoke(data) }
        }

        override fun refreshData(data: ShareDetail?) {
            // The avatar URL is trimmed. A null head passes null to loadUserAvatar.
            val url = data?.head?.trim()
            val imageView = itemView.findViewById<ImageView>(R.id.iv_user_avatar)
            UserHelper.loadUserAvatar(imageView, url)
        }
    }

    /**
     * Passing null turns off tap handling for all rows.
     */
    fun setClickCallback(callback: ((ArrayList<ShareDetail>) -> Unit)?) {
        mClickCallback = callback
    }
}
