/*
 * Loads a user avatar into an ImageView as a circle-cropped image through Glide and picks the
 * source from the url string. A null or empty string loads the bundled mipmap, an http or https
 * link is loaded from the network, and any other text is treated as Base64 image data.
 */
package com.mellavel.toothbrush_O1.utils.ext

import android.graphics.BitmapFactory
import android.util.Base64
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.mellavel.toothbrush_O1.R

object UserHelper {
    /**
     * 加载用户头像
     * @param view 需要加载头像的控件
     * @param url 头像URL链接
     */
    fun loadUserAvatar(view: ImageView, url: String?) {
        if (url.isNullOrEmpty()) {
            Glide.with(view.context)
                .applyDefaultRequestOptions(RequestOptions.bitmapTransform(CircleCrop()))
                .load(BitmapFactory.decodeResource(view.context.resources, R.mipmap.ic_logoea))
                .into(view)
        } else {
            //如果URL是正常网络链接
            if (url.startsWith("http://") || url.startsWith("https://")) {
                Glide.with(view.context)
                    .applyDefaultRequestOptions(RequestOptions.bitmapTransform(CircleCrop()))
                    .load(url)
                    .into(view)
            } else {
                try {
                    //解析Base64编码后的头像图片数据
                    val decode = Base64.decode(url, Base64.DEFAULT)
                    // decodeByteArray returns null instead of throwing when the bytes are not a
                    // decodable image.
                    val bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.size)
                    Glide.with(view.context)
                        .applyDefaultRequestOptions(RequestOptions.bitmapTransform(CircleCrop()))
                        .load(bitmap).into(view)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
