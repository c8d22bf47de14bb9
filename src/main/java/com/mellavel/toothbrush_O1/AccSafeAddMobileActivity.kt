/*
 * Lets the user bind a phone number: they pick a country code, ask the server to send a
 * verification code, then submit the number with that code. onClick routes the three buttons to
 * the country picker, sendPhoneYzm or the modifyPhone request, and both requests read the shared
 * mCountryCode, which onActivityResult replaces. A successful send starts countDownPhoneCodeBtn,
 * whose timer locks the send button while it counts down. A successful submit writes the new
 * number and area into the cached user data, posts USER_INFO_CHANGED and opens MainActivity.
 */
package com.mellavel.toothbrush_O1

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import com.mellavel.toothbrush_O1.datas.CountryDatas
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.RespChecker
import com.mellavel.toothbrush_O1.pojo.VoidResult
import com.mellavel.toothbrush_O1.presenter.UserPresenter
import com.mellavel.toothbrush_O1.utils.BusEvent
import com.mellavel.toothbrush_O1.utils.DataUtils
import com.mellavel.toothbrush_O1.utils.EventBus
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.mellavel.toothbrush_O1.widgets.ToastUtils
import views.AutoAdaptiveLinearLayout
import views.AutoAdaptiveSizeEditText
import views.AutoAdaptiveSizeTextView
import java.util.Timer
import java.util.TimerTask

class AccSafeAddMobileActivity : NoTitleBarBaseActivity(), View.OnClickListener {
    /**
     * Country code sent with both requests; onCreate sets it to 86 and only a picker result
     * changes it afterwards.
     */
    var mCountryCode: CountryDatas.CountryCode = CountryDatas.CountryCode()
    val mPresenter = UserPresenter()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mCountryCode.code = 86
        setContentView(R.layout.ac_main_frg_mine_acc_set_mobile_change)
        // The change-mobile layout is reused here with the current-number and notice lines hidden
        // and the title set to bind_phone.
        findViewById<AutoAdaptiveSizeTextView>(R.id.txt_cur_mobile).visibility = View.GONE
        findViewById<AutoAdaptiveSizeTextView>(R.id.change_phone_msg).visibility = View.GONE
        findViewById<AutoAdaptiveLinearLayout>(R.id.btn_selectcountrycode).setOnClickListener(this)
        findViewById<AutoAdaptiveSizeTextView>(R.id.btn_send_phone_yzm).setOnClickListener(this)
        findViewById<AutoAdaptiveSizeTextView>(R.id.btn_submit).setOnClickListener(this)
        findViewById<AutoAdaptiveSizeTextView>(R.id.title_tv).setText(R.string.bind_phone)
        // With no region item the country label keeps the layout's text; otherwise it reads like
        // "<name>+<code>", using zh for languageType 1 and en for any other value.
        val regionItem = GApplication.instance().getRegionItem()
        if (regionItem != null) {
            if (localShared.getLanguageType() == 1) {
                findViewById<AutoAdaptiveSizeTextView>(R.id.txt_countrycode).text =
                    regionItem.zh + "+" + regionItem.code
            } else {
                findViewById<AutoAdaptiveSizeTextView>(R.id.txt_countrycode).text =
                    regionItem.en + "+" + regionItem.code
            }
        }
    }

    override fun onClick(v: View?) {
        // Buttons are matched by comparing v with the views findViewById returns, so each branch
        // runs only for that exact button.
        if (v == findViewById<AutoAdaptiveLinearLayout>(R.id.btn_selectcountrycode)) {
            // The picker answers request 123, which onActivityResult reads.
            startActivityForResult(Intent(this, SelectCountryCodeActivity::class.java)
                .putExtra("selectCode", mCountryCode.code), 123)
        } else if (v == findViewById<AutoAdaptiveSizeTextView>(R.id.btn_send_phone_yzm)) {
            sendPhoneYzm()
        } else if (v == findViewById<AutoAdaptiveSizeTextView>(R.id.btn_submit)) {
            val phone =
                findViewById<AutoAdaptiveSizeEditText>(R.id.edt_phone).text;
            // Whitespace-only input counts as empty, so the prompt is shown and no request is
            // made.
            if(phone.trim().isEmpty()){
                ToastUtils.show(this,R.string.p_input_mobile_code)
                return
            }
            val yzm_code = findViewById<AutoAdaptiveSizeEditText>(R.id.edt_yzm).text
            if(yzm_code.trim().isEmpty()){
                // The code field's own hint text serves as the toast message.
                ToastUtils.show(this,findViewById<AutoAdaptiveSizeEditText>(R.id.edt_yzm).hint.toString())
                return
            }
            // The dialog stays up until the callback dismisses it, whatever the result.
            val progressDialog = CProgressDialog(this)
            progressDialog.setMessage(R.string.dealing)
            progressDialog.show()
            // Precondition: the cached user data must be non-null, or the !! operator throws
            // before the request is sent. A missing mobileNum is sent as an empty string.
            mPresenter.modifyPhone(findViewById<AutoAdaptiveSizeEditText>(R.id.edt_phone).text.trim().toString(), DataUtils.getUserDataOBject()!!.data?.mobileNum ?: "",
                mCountryCode.code.toString(),
                findViewById<AutoAdaptiveSizeEditText>(R.id.edt_yzm).text.trim().toString(),object:ResultCallBack<BaseNetResponseData<VoidResult>>(){
                    override fun call(p0: Int, p1: BaseNetResponseData<VoidResult>?) {
                        progressDialog.dismiss()
                        // Only when RespChecker accepts the status and body is the cache updated;
                        // otherwise the screen stays open with the entered values.
                        if (RespChecker(this@AccSafeAddMobileActivity,p0,p1).checkResult()){
                            ToastUtils.show(this@AccSafeAddMobileActivity,R.string.modfysuc)
                            val userDataOBject = DataUtils.getUserDataOBject()
                            // The cache stores the trimmed phone and the code as a decimal string,
                            // so code 86 is saved as "86".
                            userDataOBject?.data?.mobileNum=findViewById<AutoAdaptiveSizeEditText>(R.id.edt_phone).text.trim().toString()
                            userDataOBject?.data?.mobileArea=mCountryCode.code.toString()
                            // data!! throws if the cached user data has no data object by the time
                            // the reply arrives.
                            DataUtils.saveUserDataNoToken(userDataOBject?.data!!)
                            // 通知用户信息变更
                            EventBus.post(EventBus.EventObject(BusEvent.USER_INFO_CHANGED,null))
                            // MainActivity is started without finishing this activity.
                            startActivity(Intent(this@AccSafeAddMobileActivity,MainActivity::class.java))
                        }
                    }
                })
        }
    }

    /**
     * Countdown timer, or null when no countdown is running; onDestroy cancels it.
     */
    var mPTimer: Timer? = null
    /**
     * Seconds left on the countdown; the timer thread reads and decrements it.
     */
    var psec = 60
    /**
     * Sends the trimmed phone and the current country code; an empty phone shows a prompt and
     * nothing is sent.
     */
    private fun sendPhoneYzm() {
        val phone =
            findViewById<AutoAdaptiveSizeEditText>(R.id.edt_phone).text.trim().toString()
        if (phone.isEmpty()) {
            ToastUtils.show(this, R.string.p_input_mobile_code)
            return
        }
        val progressDialog = CProgressDialog(this)
        progressDialog.setMessage(R.string.sending)
        progressDialog.show()
        mPresenter.sendPhoneVzm(
            phone,
            mCountryCode.code.toString(),
            object : ResultCallBack<BaseNetResponseData<VoidResult>>() {
                override fun call(
                    p0: Int,
                    p1: BaseNetResponseData<VoidResult>?
                ) {
                    progressDialog.dismiss()
                    // A negative status is treated as a network error; otherwise p1!! assumes a
                    // body is present.
                    if (p0 < 0) {
                        ToastUtils.show(this@AccSafeAddMobileActivity, R.string.net_error)
                    } else {
                        // Only an explicit false shows the server's msg; a null success falls into
                        // the success branch and starts the countdown.
                        if (p1!!.success == false) {
                            ToastUtils.show(this@AccSafeAddMobileActivity, p1.msg)
                        } else {
                            ToastUtils.show(this@AccSafeAddMobileActivity, R.string.send_success)
                            countDownPhoneCodeBtn()
                        }
                    }
                }
            })
    }

    fun countDownPhoneCodeBtn() {
        mPTimer = Timer()
        // The counter restarts at 60 on every call, even when a countdown is already running.
        psec = 60
        // Delay 0 and period 1000 ms, so the first tick runs at once and shows "60s"; the label
        // counts 60s down to 0s, one step per second.
        mPTimer!!.schedule(object : TimerTask() {
            override fun run() {
                // Views change on the main thread; the tick's value is captured for it.
                val s = psec
                runOnUiThread {
                    findViewById<AutoAdaptiveSizeTextView>(R.id.btn_send_phone_yzm).isClickable =
                        false
                    findViewById<AutoAdaptiveSizeTextView>(R.id.btn_send_phone_yzm).text =
                        s.toString() + "s"
                }
                // At the tick that shows "0s", the timer is cancelled and the reset is posted to
                // the main looper after the "0s" update. Both run in order, so the button ends up
                // clickable with the get_yzm text.
                if (psec == 0) {
                    if (mPTimer != null) {
                        mPTimer!!.cancel()
                    }
                    mPTimer = null
                    val handler = Handler(Looper.getMainLooper())
                    handler.post {
                        findViewById<AutoAdaptiveSizeTextView>(R.id.btn_send_phone_yzm).isClickable =
                            true
                        findViewById<AutoAdaptiveSizeTextView>(R.id.btn_send_phone_yzm).setText(R.string.get_yzm)
                    }
                }
                psec--
            }
        }, 0, 1000)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 123 returns a CountryCode under "data". The label uses its zh name for
        // languageType 1 and its en name otherwise, as in onCreate.
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            // With no data intent or no "data" extra, code is null and the current country code
            // and label stay unchanged.
            val code = data?.getParcelableExtra<CountryDatas.CountryCode>("data")
            code?.let {
                mCountryCode = it
                findViewById<AutoAdaptiveSizeTextView>(R.id.txt_countrycode).text =
                    (if (localShared.getLanguageType() == 1) code?.zh else code?.en) + "+" + code?.code
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the ticks so they no longer post view updates after the activity is destroyed.
        mPTimer?.cancel()
    }
}
