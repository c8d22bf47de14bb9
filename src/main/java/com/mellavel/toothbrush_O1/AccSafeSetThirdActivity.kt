/*
 * Shows whether the account is linked to each third-party login type and lets the user link or
 * unlink one. The list of bound entries comes from the launching screen in the "data" extra and is
 * kept as mDatas, the only state the screen draws from. onCreate stores it and calls
 * refreshBindState, which turns the presence of each type string into a label and colour. Tapping
 * a row either opens UnBindActivity for an unlink or starts a server bind through UserPresenter. A
 * confirmed unlink removes the matching entry and a successful bind adds one, and each change is
 * followed by a redraw.
 */
package com.mellavel.toothbrush_O1

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.BindAccResult
import com.mellavel.toothbrush_O1.pojo.RespChecker
import com.mellavel.toothbrush_O1.pojo.VoidResult
import com.mellavel.toothbrush_O1.presenter.UserPresenter
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.mellavel.toothbrush_O1.widgets.ToastUtils
import views.AutoAdaptiveRelativeLayout
import views.AutoAdaptiveSizeTextView

class AccSafeSetThirdActivity : NoTitleBarBaseActivity(), View.OnClickListener {
    val mUserPresenter = UserPresenter()
    /**
     * Null only until onCreate assigns it; every method below dereferences it with !!, so none of
     * them may run before onCreate.
     */
    var mDatas: ArrayList<BindAccResult.BindAcc>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_mine_acc_set_third)
        findViewById<AutoAdaptiveRelativeLayout>(R.id.btn_bindweixin).setOnClickListener(this)
        findViewById<AutoAdaptiveRelativeLayout>(R.id.btn_bind_google).setOnClickListener(this)

        findViewById<AutoAdaptiveRelativeLayout>(R.id.btn_bind_facebook).setOnClickListener(this)

        // A missing extra becomes an empty list, so all three rows then show as unbound.
        mDatas = intent.getParcelableArrayListExtra("data") ?: ArrayList()
        refreshBindState()
    }

    fun refreshBindState() {
        var isBindWx = false
        var isBindgg = false
        var isBindfb = false
        // Type strings must match exactly; unknown types are ignored and duplicate entries only
        // set the same flag again.
        for (item in mDatas!!) {
            if (item.type == "weixin") {
                isBindWx = true
            } else if (item.type == "google") {
                isBindgg = true
            } else if (item.type == "facebook") {
                isBindfb = true
            }
        }

        findViewById<AutoAdaptiveSizeTextView>(R.id.txt_bindst_wx).setText(if (isBindWx) R.string.acc_binded else R.string.acc_unbind)
        findViewById<AutoAdaptiveSizeTextView>(R.id.txt_bindst_wx).setTextColor(
            Color.parseColor(
                if (isBindWx) "#4B4B5F" else "#999999"
            )
        )
        findViewById<AutoAdaptiveSizeTextView>(R.id.txt_bindst_gg).setText(if (isBindgg) R.string.acc_binded else R.string.acc_unbind)
        findViewById<AutoAdaptiveSizeTextView>(R.id.txt_bindst_gg).setTextColor(
            Color.parseColor(
                if (isBindgg) "#4B4B5F" else "#999999"
            )
        )
        // The condition is inverted compared with the rows above, but the mapping is the same:
        // bound gives acc_binded and the first colour, unbound gives acc_unbind and the second.
        findViewById<AutoAdaptiveSizeTextView>(R.id.txt_bindst_fb).setText(if (!isBindfb) R.string.acc_unbind else R.string.acc_binded)
        findViewById<AutoAdaptiveSizeTextView>(R.id.txt_bindst_fb).setTextColor(
            Color.parseColor(
                if (!isBindfb) "#999999" else "#4B4B5F"
            )
        )
    }

    /**
     * Linear scan of the current list, for example with entries [google], isBind("weixin") is
     * false and isBind("google") is true.
     */
    fun isBind(type: String): Boolean {
        for (item in mDatas!!) {
            if (item.type == type)
                return true
        }
        return false
    }

    override fun onClick(v: View?) {
        // The clicked view is compared with each row looked up again by id, so only the three
        // registered rows lead to an action.
        if (v == findViewById<AutoAdaptiveRelativeLayout>(R.id.btn_bindweixin)) {
            if (isBind("weixin")) {
                val intent = Intent(this, UnBindActivity::class.java)
                // Type indexes 0, 1 and 2 stand for weixin, google and facebook here, in
                // bindByType and in bindTYpe; the request code is the index plus one, so
                // onActivityResult can map it back.
                intent.putExtra("type", 0)
                startActivityForResult(intent, 1)
            } else {
                bindByType(0)
            }
        } else if (v == findViewById<AutoAdaptiveRelativeLayout>(R.id.btn_bind_google)) {
            if (isBind("google")) {
                val intent = Intent(this, UnBindActivity::class.java)
                intent.putExtra("type", 1)
                startActivityForResult(intent, 2)
            } else {
                bindByType(1)
            }
        } else if (v == findViewById<AutoAdaptiveRelativeLayout>(R.id.btn_bind_facebook)) {
            if (isBind("facebook")) {
                val intent = Intent(this, UnBindActivity::class.java)
                intent.putExtra("type", 2)
                startActivityForResult(intent, 3)
            } else {
                bindByType(2)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK leaves the list and the labels unchanged.
        if (resultCode == Activity.RESULT_OK) {
            for (item in mDatas!!) {
                if ((requestCode == 1 && item.type == "weixin") ||
                    (requestCode == 2 && item.type == "google") ||
                    (requestCode == 3 && item.type == "facebook")
                ) {
                    // Only the first matching entry is removed; the break also stops the for loop
                    // right after the list is changed, since continuing to iterate an ArrayList
                    // after remove would throw ConcurrentModificationException.
                    mDatas!!.remove(item)
                    refreshBindState()
                    break
                }
            }
        }
    }

    /**
     * Adds a local entry carrying only the type; an index outside 0 to 2 adds an entry with its
     * type left at the default value.
     */
    fun bindTYpe(type: Int) {
        var item = BindAccResult.BindAcc()
        when (type) {
            0 -> {
                item.type = "weixin"
            }
            1 -> {
                item.type = "google"
            }
            2 -> {
                item.type = "facebook"
            }
        }
        mDatas!!.add(item)
        refreshBindState()
    }

    private fun bindByType(type: Int) {
        // The dialog is dismissed first thing in the callback, so it closes whatever the outcome.
        val dialog = CProgressDialog(this)
        dialog.setMessage(R.string.dealing)
        dialog.show()
        mUserPresenter.bindByThirth(type, this, object :
            ResultCallBack<BaseNetResponseData<VoidResult>>() {
            override fun call(code: Int, result: BaseNetResponseData<VoidResult>?) {
                dialog.dismiss()
                var checker = RespChecker(this@AccSafeSetThirdActivity, code, result)
                // success is read only after RespChecker accepts the response; a failed bind with
                // a blank msg shows no toast at all.
                if (checker.checkResult()) {
                    if (result!!.success) {
                        bindTYpe(type)
                        ToastUtils.show(this@AccSafeSetThirdActivity, R.string.bind_suc)
                    } else {
                        if (!result.msg.isBlank()) {
                            ToastUtils.show(this@AccSafeSetThirdActivity, result.msg)
                        }
                    }
                }
            }
        })
    }
}
