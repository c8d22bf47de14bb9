/*
 * Lets a signed-in user change the password by entering the old password and the new one twice.
 * onClick checks the fields in order: old password present, new password present, new password
 * passing checkPaw, confirmation present, and confirmation matching. It shows a toast and stops at
 * the first failure. It then calls UserPresenter.modfyPawByOdPaw, and on a result that RespChecker
 * accepts it shows a relogin message and calls AppManager.loginOut.
 */
package com.mellavel.toothbrush_O1

import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.mellavel.toothbrush_O1.manager.AppManager
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.RespChecker
import com.mellavel.toothbrush_O1.pojo.VoidResult
import com.mellavel.toothbrush_O1.presenter.UserPresenter
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.mellavel.toothbrush_O1.widgets.ToastUtils
import kotlinx.android.synthetic.main.ac_main_frg_mine_acc_set_rs_paw.*

class AccSafeSetResPawActivity : NoTitleBarBaseActivity(), View.OnClickListener {

    val mPresenter: UserPresenter = UserPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroudColor(Color.WHITE)
        setContentView(R.layout.ac_main_frg_mine_acc_set_rs_paw)
        btn_register_next.setOnClickListener(this)
    }

    /**
     * 检测密码可用性
     */
    fun checkPaw(paw: String): Boolean {
        // A password passes only with at least 6 chars and a UTF-8 byte count equal to its char
        // count, so every char must be single-byte. "abc123" gives 6 chars and 6 bytes and passes;
        // "abcdé1" gives 6 chars and 7 bytes and fails.
        val length = paw.length
        if (length < 6)
            return false
        return length == paw.toByteArray().size
    }

    override fun onClick(v: View?) {
        if (v == btn_register_next) {
            // The old password is checked only for blankness, and its hint text serves as the
            // message.
            if (edit_oldPaw.text.isBlank()) {
                ToastUtils.show(this, edit_oldPaw.hint.toString())
                return
            }
            // The new password is not trimmed, so spaces count toward its length and the match.
            val inputPaw = edt_newpaw.text.toString()
            if (inputPaw.isBlank()) {
                ToastUtils.show(this, edt_newpaw.hint.toString())
                return
            }
            if (!checkPaw(inputPaw)) {
                ToastUtils.show(this, R.string.p_in_seting_pwd_dec)
                return
            }
            val inputPaw2 = edt_newpawconfirm.text.toString()
            if (inputPaw2.isBlank()) {
                ToastUtils.show(this, edt_newpawconfirm.hint.toString())
                return
            }
            if (inputPaw2 != inputPaw) {
                ToastUtils.show(this, R.string.acc_res_p_inp_sure_new_paw_waring)
                return
            }
            val dialog = CProgressDialog(this)
            dialog.setMessage(R.string.dealing)
            dialog.show()
            // The argument order is the new password first, then the old one.
            mPresenter.modfyPawByOdPaw(inputPaw,edit_oldPaw.text.toString(),object:ResultCallBack<BaseNetResponseData<VoidResult>>(){
                override fun call(code: Int, result: BaseNetResponseData<VoidResult>?) {
                    dialog.dismiss()
                    if(RespChecker(this@AccSafeSetResPawActivity,code,result).checkResult()){
                        ToastUtils.show(this@AccSafeSetResPawActivity, R.string.modfysuc_relogin)
                        AppManager.loginOut(this@AccSafeSetResPawActivity)
                    }
                }
            })
        }
    }
}
