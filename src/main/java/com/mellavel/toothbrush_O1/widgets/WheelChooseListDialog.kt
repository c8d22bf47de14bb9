/*
 * Shows a full-width dialog pinned to the bottom of the screen, holding a wheel picker filled from
 * the given string list. The wheel starts at idx when idx is a valid index, and at 0 otherwise.
 * Confirm passes the selected position and its text to the callback stored by
 * setOnRegionChooseCallback, then closes the dialog. Cancel only closes it. If no callback was
 * set, confirm just dismisses.
 */
package com.mellavel.toothbrush_O1.widgets

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.mellavel.toothbrush_O1.R

class WheelChooseListDialog(context: Context, val idx:Int, val list: List<String> )
    : Dialog(context, R.style.Theme_Transparent), View.OnClickListener {
    private var mRegionWheelView: WheelView? = null
    /**
     * Receives (index, text) on confirm. It stays null until setOnRegionChooseCallback runs, and
     * it can be set either before or after the dialog is shown.
     */
    private var mCallback: ((Int,String) -> Unit)? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_list_region_choose)
        val dm2 = context.resources.displayMetrics
        // The attributes are changed on the returned object and then assigned back to
        // window.attributes, which is what makes the window take the new width, height and
        // gravity.
        val lp2 = window?.attributes
        lp2?.width = dm2.widthPixels
        lp2?.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp2?.gravity = Gravity.BOTTOM
        window?.attributes = lp2
        findViewById<View>(com.mellavel.toothbrush2.R.id.dialog_cancel).setOnClickListener(this)
        val mConfirm:View = findViewById(com.mellavel.toothbrush2.R.id.dialog_confirm)
        mConfirm.setOnClickListener(this)
        mRegionWheelView = findViewById(R.id.region_list)
        val adapter: ArrayWheelAdapter<String> = ArrayWheelAdapter(list)
        mRegionWheelView?.adapter = adapter
        mRegionWheelView?.textSize = 15f
        mRegionWheelView?.setTextColorCenter(context.resources.getColor(R.color.black))
        mRegionWheelView?.setDividerColor(context.resources.getColor(R.color.white_f7))
        mRegionWheelView?.lineSpacingMultiplier = 2f
        mRegionWheelView?.isCyclic = false
        // Any out-of-range idx, whether negative, too large, or any idx on an empty list, falls
        // back to 0. For example, idx 5 with a 3-item list starts on item 0.
        mRegionWheelView?.currentItem = if (idx in list.indices)  idx else 0

    }


     fun setOnRegionChooseCallback(callback: (Int,String) -> Unit) {
         mCallback = callback
     }
    override fun onClick(v: View?) {
        val id = v?.id
        if (id == com.mellavel.toothbrush2.R.id.dialog_cancel) {
            dismiss()
        } else if (id == com.mellavel.toothbrush2.R.id.dialog_confirm) {
            // Copying the nullable properties into locals lets one null check cover both uses
            // below.
            val mCb = mCallback
            val mRegionWheel = mRegionWheelView

            if (mCb != null && mRegionWheel != null) {
                val code = mRegionWheel.currentItem
                // The cast holds because the adapter was built from a List<String>.
                val desc = mRegionWheel.adapter.getItem(mRegionWheel.currentItem) as String
                mCb(code, desc)
            }
            // The dialog closes whether or not a callback fired.
            dismiss()
        }
    }
}
