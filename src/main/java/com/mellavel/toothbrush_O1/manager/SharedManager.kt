/*
 * Shares an image or a web page through ShareSDK to a platform chosen by an integer. Both
 * functions fill ShareParams, pick the platform, attach a listener, and call share. The listener
 * only logs error, completion or cancellation, so nothing is returned or reported to the caller.
 */
package com.mellavel.toothbrush_O1.manager

import cn.sharesdk.facebook.Facebook
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.google.GooglePlus
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.wechat.friends.Wechat
import com.mellavel.toothbrush_O1.utils.Log

object SharedManager {

    fun sharedImage(shareType: Int, imgPath: String) {
        val sdp = cn.sharesdk.framework.Platform.ShareParams()
        // Title and text are cleared so only the local image at imgPath is sent.
        sdp.title = null
        sdp.text = null
        sdp.imagePath = imgPath
        sdp.shareType = cn.sharesdk.framework.Platform.SHARE_IMAGE

        val platform: cn.sharesdk.framework.Platform

        // 0 selects Wechat, 1 Facebook and 2 SinaWeibo; any other value, negatives included, falls
        // back to GooglePlus.
        when(shareType){
            2 -> platform = ShareSDK.getPlatform(SinaWeibo.NAME)
            1 -> platform = ShareSDK.getPlatform(Facebook.NAME)
            0 -> platform = ShareSDK.getPlatform(Wechat.NAME)
            else -> platform = ShareSDK.getPlatform(GooglePlus.NAME)
        }

        // Outcomes are only logged, so callers cannot tell whether the share succeeded.
        platform.platformActionListener = object : cn.sharesdk.framework.PlatformActionListener{
            override fun onError(platform: cn.sharesdk.framework.Platform?, p1: Int, t: Throwable?) {
                Log.e("des", "onError")
            }

            override fun onComplete(platform: cn.sharesdk.framework.Platform?, p1: Int, p2: HashMap<String, Any>?) {
                Log.e("des", "onComplete")
            }

            override fun onCancel(platform: cn.sharesdk.framework.Platform?, p1: Int) {
                Log.e("des", "onCancel")
            }
        }
        platform.share(sdp)
    }

    fun sharedUrl(shareType: Int, title: String, content: String, shareUrl: String, imagePath: String) {

        // Web page shares carry the title, text, link and a local preview image together.
        val sdp = cn.sharesdk.framework.Platform.ShareParams()
        sdp.title = title
        sdp.text = content
        sdp.url = shareUrl
        sdp.imagePath = imagePath
        sdp.shareType = cn.sharesdk.framework.Platform.SHARE_WEBPAGE

        val platform: cn.sharesdk.framework.Platform

        // This uses the same mapping as sharedImage, so both when blocks must change together if a
        // platform is added.
        when(shareType){
            2 -> platform = ShareSDK.getPlatform(SinaWeibo.NAME)
            1 -> platform = ShareSDK.getPlatform(Facebook.NAME)
            0 -> platform = ShareSDK.getPlatform(Wechat.NAME)
            else -> platform = ShareSDK.getPlatform(GooglePlus.NAME)
        }

        platform.platformActionListener = object : PlatformActionListener{
            override fun onError(platform: Platform?, p1: Int, t: Throwable?) {
                Log.e("des", "onError")
            }

            override fun onComplete(platform: Platform?, p1: Int, p2: HashMap<String, Any>?) {
                Log.e("des", "onComplete")
            }

            override fun onCancel(platform: Platform?, p1: Int) {
                Log.e("des", "onCancel")
            }
        }
        platform.share(sdp)
    }

}
