/*
 * Shows the user agreement in a centred dialog that fills the screen width minus a margin, with
 * the agreement text built by SystemUtils from a domain taken from the region list. Cancel and
 * confirm both close the dialog before calling their optional callbacks, which callers register
 * through setCancelClick and setConfirmClick.
 */
package com.mellavel.toothbrush_O1.widgets

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.utils.AppUtils
import com.mellavel.toothbrush_O1.utils.SystemUtils
import kotlinx.android.synthetic.main.dialog_user_agree.view.*

class UserAgreementDialog(context: Context) : Dialog(context, R.style.Theme_Transparent) {
    private val mContentView: View = View.inflate(context, R.layout.dialog_user_agree, null)
    private var mConfirmClick: ((dialog: Dialog) -> Unit)? = null
    private var mCancelClick: ((dialog: Dialog) -> Unit)? = null

    init {
        setContentView(mContentView)
        val dm = context.resources.displayMetrics
        val attr = window!!.attributes
        // The width is the screen width minus 60 dp: 1080 px at density 3 gives 900 px.
        attr.width = (dm.widthPixels - 60 * dm.density).toInt()
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT
        attr.gravity = Gravity.CENTER
        window!!.attributes = attr

        val datas = AppUtils.loadRegionListData(context)
        val cnDatas = datas.filter { it.code == "86" }
        // The domain comes from the first region entry; with an empty list it is "".
        val domain = if (datas.isNotEmpty()) datas[0].getDomainWithHttp() + "/evo/api" else ""

        mContentView.agreement_content.run {
            SystemUtils.launchUserProtocolPrivacy(context, this, R.string.agreement_content, domain)
        }
        // The dialog is dismissed before the callback runs, so the callback receives a dialog that
        // is already closing.
        mContentView.dialog_cancel.setOnClickListener { dismiss(); mCancelClick?.invoke(this) }
        mContentView.dialog_confirm.setOnClickListener { dismiss(); mConfirmClick?.invoke(this) }

    }

    fun setConfirmClick(callback: (dialog: Dialog) -> Unit) {
        mConfirmClick = callback
    }

    fun setCancelClick(callback: (dialog: Dialog) -> Unit) {
        mCancelClick = callback
    }

}
