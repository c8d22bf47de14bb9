/*
 * Handles a storage-permission result before sharing. If any permission was denied, it shows a
 * toast asking for write permission. Otherwise it saves the bitmap as a PNG under the public
 * Pictures folder in a "mellavel" subfolder, then passes that file path, the share type, title,
 * content and URL to SharedManager.sharedUrl. A failed save shows a retry toast instead.
 */
package com.mellavel.toothbrush_O1.fragments

import android.graphics.Bitmap
import android.os.Environment
import androidx.fragment.app.FragmentActivity
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.manager.PermissionRequest
import com.mellavel.toothbrush_O1.manager.SharedManager
import com.mellavel.toothbrush_O1.utils.MapPIxUtils
import com.mellavel.toothbrush_O1.widgets.ToastUtils
import java.io.File

class SharePermissionResponse(var activity: FragmentActivity, var bitmap:Bitmap, var type:Int, var title:String, var content:String, var  shareUrl:String):
    PermissionRequest.OnResponse {
    override fun response(requestStatus: ArrayList<Int>) {
        var flag = false
        // A single non-granted status is enough to refuse; an empty status list counts as fully
        // granted.
        for (i in requestStatus) {
            if (i != PermissionRequest.PERMISSION_GRANTED) {
                flag = true
                break
            }
        }
        if (flag) {
            ToastUtils.show(activity, R.string.p_open_write_per)

        } else {
            var path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + File.separator + "mellavel"
            val dirFile = File(path)
            if (!dirFile.exists()) {
                dirFile.mkdirs()
            }
            // The millisecond timestamp gives each share its own file name, so earlier images are
            // not overwritten.
            val saveFile = File(dirFile, "mellavel_share_${System.currentTimeMillis()}.png")
            if (MapPIxUtils.saveImageFile(bitmap, saveFile.path)) {

                SharedManager.sharedUrl(type, title, content, shareUrl,saveFile.path)

            } else {
                ToastUtils.show(activity, R.string.deal_fail_tryagain)
            }
        }
    }


}
