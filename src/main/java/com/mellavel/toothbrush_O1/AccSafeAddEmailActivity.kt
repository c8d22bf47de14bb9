/*
 * Binds an email address by reusing the email-change layout with the current-email views hidden.
 * The send button asks UserPresenter to mail a verification code, and a successful send starts a
 * 60-second countdown that blocks resending. Submit checks both fields, then calls modifyEmail. On
 * success it updates and saves the cached user data, posts USER_INFO_CHANGED and opens
 * MainActivity. mTimer and sec are shared between the timer thread and the UI, and onDestroy
 * cancels any countdown that is still running.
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
import java.util.Timer
import java.util.TimerTask
import views.AutoAdaptiveSizeEditText
import views.AutoAdaptiveSizeTextView

class AccSafeAddEmailActivity:NoTitleBarBaseActivity(),View.OnClickListener {
    /**
     * The countdown timer is null when no countdown is running; it is set when a countdown starts
     * and cleared after the last tick.
     */
    var mTimer: Timer? = null
    val mPresenter  = UserPresenter()
    /**
     * Seconds left; it is reset to 60 at each start and decremented on the timer thread.
     */
    var sec = 60
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_mine_acc_set_email_change)
        (findViewById(R.id.title_tv) as AutoAdaptiveSizeTextView).setText(R.string.bind_email)
        (findViewById(R.id.txt_cur_email) as AutoAdaptiveSizeTextView).visibility = View.GONE
        (findViewById(R.id.change_email_msg) as AutoAdaptiveSizeTextView).visibility = View.GONE
        (findViewById(R.id.btn_send_emial_yzm) as AutoAdaptiveSizeTextView).setOnClickListener(this)
        (findViewById(R.id.btn_submit) as AutoAdaptiveSizeTextView).setOnClickListener (this)
    }

    private fun sendEmailYzm(){
        // A blank address shows a prompt and no request is sent.
        if ((findViewById(R.id.edt_email) as AutoAdaptiveSizeEditText).text.trim().isEmpty()) {
            ToastUtils.show(this, R.string.p_input_email)
            return
        }
        var dialog = CProgressDialog(this)
        dialog.setMessage(R.string.sending)
        dialog.show()
        mPresenter.sendEmailVzm((findViewById(R.id.edt_email) as AutoAdaptiveSizeEditText).text.toString().trim(),object:ResultCallBack<BaseNetResponseData<SendEmailYzmResult>>(){
            override fun call(code: Int, result: BaseNetResponseData<SendEmailYzmResult>?) {
                dialog.dismiss()
                // A negative code means the request failed; otherwise result is treated as
                // non-null.
                if (code < 0) {
                    ToastUtils.show(this@AccSafeAddEmailActivity, R.string.net_error)
                } else {
                    if (!result!!.success) {
                        ToastUtils.show(this@AccSafeAddEmailActivity, result.msg)
                    } else {
                        ToastUtils.show(this@AccSafeAddEmailActivity,R.string.send_success)
                        // The countdown only starts after a successful send, so a failed send
                        // leaves the button usable.
                        countDownEmailCodeBtn()
                    }
                }
            }
        })
    }
    fun countDownEmailCodeBtn(){
        mTimer = Timer()
        sec = 60
        // With delay 0 and period 1000, the first tick shows "60s" at once, and the ticks go 60,
        // 59 … 0. That is 61 ticks, about 60 seconds.
        mTimer!!.schedule(object: TimerTask() {
            override fun run() {
                // Views change on the main thread; the tick's value is captured for it.
                val s = sec
                runOnUiThread {
                    (findViewById(R.id.btn_send_emial_yzm) as AutoAdaptiveSizeTextView).isClickable = false
                    (findViewById(R.id.btn_send_emial_yzm) as AutoAdaptiveSizeTextView).text = ""+s+"s"
                }
                if(sec==0){
                    mTimer?.cancel()
                    mTimer=null
                    val mainLooper = Handler(Looper.getMainLooper())
                    // This is posted to the main looper after the "0s" update from runOnUiThread,
                    // so the restored label and clickability are applied last.
                    mainLooper.post(Runnable {
                        (findViewById(R.id.btn_send_emial_yzm) as AutoAdaptiveSizeTextView).isClickable = true
                        (findViewById(R.id.btn_send_emial_yzm) as AutoAdaptiveSizeTextView).setText(R.string.get_yzm)
                    })
                }

                // After cancellation this leaves sec at -1, which is harmless because the next
                // start resets it to 60.
                sec--
            }
        }, 0,1000)
    }
    override fun onClick(p0: View?) {
        // Views are matched by identity against the views found in the layout.
        if(p0==(findViewById(R.id.btn_send_emial_yzm) as AutoAdaptiveSizeTextView)){
            sendEmailYzm()
        }else if(p0== (findViewById(R.id.btn_submit) as AutoAdaptiveSizeTextView)){
            var len = (findViewById(R.id.edt_email) as AutoAdaptiveSizeEditText).text.trim().length
            if(len==0){
                // The field's hint is reused as the message asking for input.
                ToastUtils.show(this,(findViewById(R.id.edt_email) as AutoAdaptiveSizeEditText).hint.toString())
            }else{
                if((findViewById(R.id.edt_yzm) as AutoAdaptiveSizeEditText).text.trim().isEmpty()){
                    ToastUtils.show(this,(findViewById(R.id.edt_yzm) as AutoAdaptiveSizeEditText).hint.toString())
                }else{
                    var dialog = CProgressDialog(this)
                    dialog.setMessage(R.string.dealing)
                    dialog.show()

                    var newEmail = (findViewById(R.id.edt_email) as AutoAdaptiveSizeEditText).text.trim().toString()
                    // The cached user object must exist (!!); a missing email is sent as an empty
                    // string.
                    var oldEmail = DataUtils.getUserDataOBject()!!.data?.email
                    var yzm = (findViewById(R.id.edt_yzm) as AutoAdaptiveSizeEditText).text.trim().toString()
                    mPresenter.modifyEmail(newEmail,oldEmail ?: "",yzm,object:ResultCallBack<BaseNetResponseData<VoidResult>>(){
                        override fun call(code: Int, result: BaseNetResponseData<VoidResult>?) {
                            dialog.dismiss()
                            // Success handling runs only when RespChecker reports a valid result.
                            if(RespChecker(this@AccSafeAddEmailActivity,code,result).checkResult()){
                                ToastUtils.show(this@AccSafeAddEmailActivity,R.string.modfysuc)
                                var userDataOBject = DataUtils.getUserDataOBject()
                                // The cache is updated with the trimmed field text and then saved.
                                userDataOBject?.data?.email =  (findViewById(R.id.edt_email) as AutoAdaptiveSizeEditText).text.trim().toString()
                                DataUtils.saveUserDataNoToken(userDataOBject?.data!!)
                                // Tells listeners on the bus that user info changed, so they can
                                // refresh.
                                EventBus.post(EventBus.EventObject(BusEvent.USER_INFO_CHANGED,null))
                                startActivity(Intent(this@AccSafeAddEmailActivity,MainActivity::class.java))
                            }
                        }
                    })
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any running countdown so no more ticks post view updates after the activity is
        // destroyed.
        mTimer?.cancel()
    }
}
