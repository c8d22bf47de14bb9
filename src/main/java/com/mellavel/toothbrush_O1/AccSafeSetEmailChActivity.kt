/*
 * Lets the user replace the email stored on their account in two steps. The send button validates
 * the entered address and calls the presenter's sendEmailVzm. On success, countDownEmailCodeBtn
 * starts a one-second Timer that disables that button and shows the seconds left. The submit
 * button checks that the address and yzm fields are both filled, then calls modifyEmail with the
 * new address, the stored old one and the yzm text. On success it saves the new address into the
 * stored user data, posts USER_INFO_CHANGED and starts MainActivity, while onDestroy cancels any
 * running timer.
 */
package com.mellavel.toothbrush_O1

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.RespChecker
import com.mellavel.toothbrush_O1.pojo.SendEmailYzmResult
import com.mellavel.toothbrush_O1.pojo.VoidResult
import com.mellavel.toothbrush_O1.presenter.UserPresenter
import com.mellavel.toothbrush_O1.utils.BusEvent
import com.mellavel.toothbrush_O1.utils.DataUtils
import com.mellavel.toothbrush_O1.utils.EventBus
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.mellavel.toothbrush_O1.widgets.ToastUtils

import views.AutoAdaptiveSizeEditText
import views.AutoAdaptiveSizeTextView

import java.util.Timer
import java.util.TimerTask

class AccSafeSetEmailChActivity : NoTitleBarBaseActivity(),View.OnClickListener{
    val mPresenter = UserPresenter()
    /**
     * Seconds left in the countdown. It is reset to 60 for each countdown and is read and
     * decremented on the Timer's own thread.
     */
    var sec = 60
    /**
     * Holds the countdown timer only while it runs; it is cleared when the count reaches zero and
     * cancelled in onDestroy.
     */
    var mTimer:Timer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_mine_acc_set_email_change)
        // The !! requires stored user data to exist before this screen opens; without it this line
        // throws.
        val userDataOBject = DataUtils.getUserDataOBject()!!
        var email = userDataOBject.data?.email
        if(email.isNullOrBlank()){
            email = "--"
        }
        findViewById<AutoAdaptiveSizeTextView>(R.id.txt_cur_email).text = getString(R.string.cur_email,email)
        findViewById<AutoAdaptiveSizeTextView>(R.id.btn_send_emial_yzm).setOnClickListener(this)
        findViewById<AutoAdaptiveSizeTextView>(R.id.btn_submit).setOnClickListener(this);
    }

    private fun sendEmailYzm() {
        val emailTxt = findViewById<AutoAdaptiveSizeEditText>(R.id.edt_email).text
        // Blank or whitespace-only input is rejected before any dialog or request is made.
        if(emailTxt.trim().isEmpty()){
            val p_inputPhoneNumber = R.string.p_input_email
            ToastUtils.show(this, p_inputPhoneNumber)
            return
        }
        val dialog = CProgressDialog(this)
        dialog.setMessage(R.string.sending)
        dialog.show()
        // The address is read again and trimmed, so spaces around it are not sent.
        mPresenter!!.sendEmailVzm(findViewById<AutoAdaptiveSizeEditText>(R.id.edt_email).text.toString().trim(),object:ResultCallBack<BaseNetResponseData<SendEmailYzmResult>>(){
            override fun call(code: Int, result: BaseNetResponseData<SendEmailYzmResult>?) {
                dialog.dismiss()
                // A negative code counts as a network failure. Otherwise result is taken as
                // non-null, and its success flag chooses between showing the server's msg and
                // starting the countdown.
                if (code < 0) {
                    ToastUtils.show(this@AccSafeSetEmailChActivity, R.string.net_error)
                } else {
                    if (!result!!.success) {
                        ToastUtils.show(this@AccSafeSetEmailChActivity, result.msg)
                    } else {
                        ToastUtils.show(this@AccSafeSetEmailChActivity, R.string.send_success)
                        countDownEmailCodeBtn()
                    }
                }
            }
        })
    }


    // Ticks once a second; at zero the button becomes clickable again
    fun countDownEmailCodeBtn(){
            mTimer = Timer()
            // With a delay of 0 and a period of 1000 ms, the first tick shows 60s at once. Later
            // ticks show 59s down to 0s, for 61 ticks in all.
            sec = 60
            mTimer!!.schedule(object :TimerTask(){
                override fun run() {
                    // Views change on the main thread; the tick's value is captured for it.
                    val s = sec
                    runOnUiThread {
                        findViewById<AutoAdaptiveSizeTextView>(R.id.btn_send_emial_yzm).isClickable = false
                        findViewById<AutoAdaptiveSizeTextView>(R.id.btn_send_emial_yzm).text = "${s}s"
                    }
                    // On the tick where sec is 0, the update showing 0s is queued first and the
                    // reset second. Both run on the main thread in that order, so the button ends
                    // up clickable with the get_yzm text.
                    if(sec==0){
                        mTimer?.cancel()
                        mTimer = null
                        Handler(Looper.getMainLooper()).post {
                            findViewById<AutoAdaptiveSizeTextView>(R.id.btn_send_emial_yzm).isClickable = true
                            findViewById<AutoAdaptiveSizeTextView>(R.id.btn_send_emial_yzm).setText(R.string.get_yzm)
                        }
                    }
                    sec--
                }

            },0,1000)

    }

    override fun onClick(p0: View?) {
        // Views are matched by identity against the looked-up buttons, so taps on any other view
        // do nothing.
        if(p0 == findViewById<AutoAdaptiveSizeTextView>(R.id.btn_send_emial_yzm)){
            sendEmailYzm()
            return
        }
        if(p0 == findViewById<AutoAdaptiveSizeTextView>(R.id.btn_submit)){
            val edtEmailTxt = findViewById<AutoAdaptiveSizeEditText>(R.id.edt_email).text
            if(edtEmailTxt.trim().isEmpty()){
                // The field's own hint text is used as the prompt for an empty field.
                ToastUtils.show(this,   findViewById<AutoAdaptiveSizeEditText>(R.id.edt_email).hint.toString())
                return
            }
            val edtYzmTxt = findViewById<AutoAdaptiveSizeEditText>(R.id.edt_yzm).text
            if(edtYzmTxt.trim().isEmpty()){
                ToastUtils.show(this,"${this.findViewById<AutoAdaptiveSizeEditText>(R.id.edt_yzm).hint.toString()}")
                return
            }
            val dialog = CProgressDialog(this)
            dialog.setMessage(R.string.dealing)
            dialog!!.show()
            // The old address comes from stored user data; an account without an email sends an
            // empty string.
            mPresenter.modifyEmail(this.findViewById<AutoAdaptiveSizeEditText>(R.id.edt_email).text.trim().toString(),DataUtils.getUserDataOBject()!!.data?.email ?: "",findViewById<AutoAdaptiveSizeEditText>(R.id.edt_yzm).text.trim().toString(), object :ResultCallBack<BaseNetResponseData<VoidResult>>(){
                override fun call(code: Int, result: BaseNetResponseData<VoidResult>?) {
                    dialog.dismiss()
                    // When checkResult returns false, nothing is saved and no navigation happens.
                    if (!RespChecker(this@AccSafeSetEmailChActivity, code, result).checkResult()) {
                        return
                    }
                    ToastUtils.show(this@AccSafeSetEmailChActivity, R.string.modfysuc)
                    val userDataOBject = DataUtils.getUserDataOBject()
                    // The saved email is the field's trimmed text as it is when the response
                    // arrives.
                    userDataOBject?.data?.email = findViewById<AutoAdaptiveSizeEditText>(R.id.edt_email).text.trim().toString()
                    DataUtils.saveUserDataNoToken(userDataOBject?.data!!)
                    EventBus.post(EventBus.EventObject(BusEvent.USER_INFO_CHANGED, null))
                    startActivity(Intent(this@AccSafeSetEmailChActivity, MainActivity::class.java))
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops any further scheduled ticks once the activity is destroyed.
        if(mTimer!=null){
            mTimer?.cancel()
        }
    }


}
