/*
 * Handles the write permission result. If any requested permission was not granted, it shows a
 * hint toast. Otherwise it draws the menu view's card layout into a bitmap, saves it with
 * MapPIxUtils and shows a success or failure toast.
 */
package com.mellavel.toothbrush_O1.fragments

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.manager.PermissionRequest
import com.mellavel.toothbrush_O1.utils.MapPIxUtils
import com.mellavel.toothbrush_O1.widgets.ToastUtils

/**
 * saves the card view as an image once the write permission is granted
 */
class ShareImageResponse(private val act: FragmentActivity,
                         private val menuView: View) : PermissionRequest.OnResponse {
    override fun response(requestStatus: ArrayList<Int>) {
        if (requestStatus.any {
                    it != PermissionRequest.PERMISSION_GRANTED
                }) {
            ToastUtils.show(act, R.string.p_open_write_per)
        } else {
            val card = menuView.findViewById<LinearLayout>(R.id.card)
            // The bitmap takes the card's laid-out size, so the card must already be measured. A
            // zero width or height makes createBitmap throw.
            val bitmap = Bitmap.createBitmap(card.width, card.height, Bitmap.Config.ARGB_8888)
            card.draw(Canvas(bitmap))
            // A non-null return from saveBitmap is treated as a successful save.
            ToastUtils.show(act, if (MapPIxUtils.saveBitmap(act, bitmap) != null) {
                R.string.save_suc
            } else {
                R.string.save_fail
            })
        }
    }

}
