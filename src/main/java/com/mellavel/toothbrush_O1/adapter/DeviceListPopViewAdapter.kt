/*
 * Fills a popup list of devices to switch between. Each row shows the nick, an avatar, a mark on
 * the row whose sn equals the one given to setSn, and a label for shared devices. setUserHeadPath
 * and setSn only store values, which are applied on the next bind. The avatar comes from the
 * item's own head if set. Otherwise it is the default logo for shared devices or a missing path,
 * or else the user's head path, loaded as a URL or decoded from Base64.
 */
package com.mellavel.toothbrush_O1.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.pojo.DeviceInfo
import views.AutoAdaptiveSizeImageView
import views.AutoAdaptiveSizeTextView

class DeviceListPopViewAdapter(context: Context, list: MutableList<DeviceInfo>, onItemClickListener: OnItemClickListener<DeviceInfo>) : BaseRecyclerViewAdapter<DeviceInfo, DeviceListPopViewAdapter.DeviceHolderView>(context, list, onItemClickListener) {
    /**
     * Passed to each holder on bind, with null replaced by an empty string.
     */
    private var mSn: String? = null
    /**
     * Either an http(s) URL or Base64 image text, as update decides.
     */
    private var userHeadPath:String? = null

    fun setUserHeadPath(path: String?) {
        this.userHeadPath = path
    }

    fun setSn(sn: String) {
        this.mSn = sn
    }

    override fun onCreateViewHolderContent(parent: ViewGroup, viewType: Int): DeviceHolderView {

        return DeviceHolderView(inflater.inflate(R.layout.ac_maiin_frg_main_switch_pop_item, parent, false))
    }

    override fun onBindViewHolderContent(holder: DeviceHolderView, position: Int) {
        holder.update(context, list.get(position), userHeadPath, mSn ?: "")
    }

    class DeviceHolderView(view: View) : RecyclerView.ViewHolder(view) {


        fun update(context: Context, info: DeviceInfo, headPath: String?, infoSn: String) {
            val name = itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_item_name)
            name.setText(info.nick)
            val usri = info.head
            if (usri == null || usri.isBlank()) {
                // Shared devices never show the user's own head and always fall back to the logo.
                if (info.isShared || headPath == null || headPath.isBlank() ) {
                    itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.img_head).setImageResource(R.mipmap.ic_logoea)
                } else {
                    var params: String = headPath
                    var lc = params.toLowerCase()
                    if (lc.startsWith("http://") || lc.startsWith("https://")) {
                        Glide.with(context).applyDefaultRequestOptions(RequestOptions.bitmapTransform(CircleCrop()).placeholder(R.mipmap.ic_logoea).error(R.mipmap.ic_logoea)).load(params).into(itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.img_head))
                    } else {
                        // Not a URL: the path holds a Base64-encoded image
                        try {
                            // A decode failure is caught and printed, and in that case the image
                            // view is not set on this bind.
                            val data = Base64.decode(params, Base64.DEFAULT)
                            val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
                            Glide.with(context).applyDefaultRequestOptions(RequestOptions.bitmapTransform(CircleCrop()).placeholder(R.mipmap.ic_logoea)).load(bitmap).into(itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.img_head))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }

            } else {
                // The item's own head is loaded with center-inside, then a circle crop, with no
                // placeholder or error image.
                Glide.with(context).applyDefaultRequestOptions(RequestOptions.centerInsideTransform().transform(CircleCrop())).load(info.head).into(itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.img_head))
            }
            // INVISIBLE rather than GONE keeps the mark's and label's space, so rows line up
            // whether shown or not.
            itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.ic_select).visibility = if (info.snCode.equals(infoSn)) View.VISIBLE else View.INVISIBLE
            itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_item_status).visibility = if (info.isShared) View.VISIBLE else View.INVISIBLE
        }
    }
}
