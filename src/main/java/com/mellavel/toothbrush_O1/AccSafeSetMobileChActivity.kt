/*
 * Lets the user change the account's mobile number. The screen shows the stored current number and
 * a region label, lets a country code be picked through SelectCountryCodeActivity, requests a
 * verification code, and then submits the new number with that code through UserPresenter.
 * mCountryCode is state shared by both requests: it starts at code 86 and is replaced only by a
 * code picked and returned to onActivityResult. A successful code request starts a Timer countdown
 * that keeps the send button unclickable until it ends, and onDestroy cancels that timer. After a
 * successful change, the cached user data is updated and saved, a USER_INFO_CHANGED event is
 * posted, and MainActivity is started.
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
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.ac_main_frg_mine_acc_set_mobile_change.*

class AccSafeSetMobileChActivity : NoTitleBarBaseActivity(), View.OnClickListener {

    // This country code is sent with both requests, and only a non-null pick returned to
    // onActivityResult replaces it.
    var mCountryCode: CountryDatas.CountryCode = CountryDatas.CountryCode()

    val mPresenter: UserPresenter = UserPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mCountryCode.code = 86
        setContentView(R.layout.ac_main_frg_mine_acc_set_mobile_change)
        // Stored user data must exist here, because the !! throws when none is saved.
        val edit = DataUtils.getUserDataOBject()!!
        val loginResultData = edit.data
        var mobile = loginResultData?.mobileNum
        // A null or blank stored number is shown as "--".
        if (mobile.isNullOrBlank()) {
            mobile = "--"
        }
        txt_cur_mobile.setText(getString(R.string.cus_mobile, mobile))
        // The label text is "<name>+<code>", using the Chinese name when the language type is 1
        // and the English name otherwise; mCountryCode is not changed by this label.
        val regionItem = GApplication.instance().getRegionItem()
        if (regionItem != null) {
            if (localShared.getLanguageType() == 1) {
                txt_countrycode.setText("${regionItem.zh}+${regionItem.code}")
            } else {
                txt_countrycode.setText("${regionItem.en}+${regionItem.code}")
            }
        }
        btn_selectcountrycode.setOnClickListener(this)
        btn_send_phone_yzm.setOnClickListener(this)
        btn_submit.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v == btn_selectcountrycode) {
            val intent = Intent(this, SelectCountryCodeActivity::class.java)
            // The current code is passed to the picker, and request code 123 must match the check
            // in onActivityResult.
            intent.putExtra("selectCode", mCountryCode.code)
            startActivityForResult(intent, 123)
        } else if (v == btn_send_phone_yzm) {
            sendPhoneYzm()
        } else if (v == btn_submit) {
            // Both fields are checked after trimming, and an empty verification code shows the
            // field's own hint as the message.
            if (edt_phone.text.trim().isEmpty()) {
                ToastUtils.show(this, R.string.p_input_mobile_code)
                return
            }
            if (edt_yzm.text.trim().isEmpty()) {
                ToastUtils.show(this, edt_yzm.hint.toString())
                return
            }

            // The callback dismisses this dialog whatever the outcome.
            val dialog = CProgressDialog(this)
            dialog.setMessage(R.string.dealing)
            dialog.show()
            // Arguments are new number, stored current number (empty when none is stored),
            // area code as a decimal string, and the trimmed verification code.
            mPresenter.modifyPhone(
                edt_phone.text.trim().toString(),
                DataUtils.getUserDataOBject()!!.data?.mobileNum ?: "",
                mCountryCode.code.toString(),
                edt_yzm.text.trim().toString(),
                object : ResultCallBack<BaseNetResponseData<VoidResult>>() {

                    override fun call(code: Int, result: BaseNetResponseData<VoidResult>?) {
                        dialog.dismiss()
                        // The cache changes only when checkResult passes: the number and area are
                        // set to the trimmed input and current code, and then saved before
                        // USER_INFO_CHANGED is posted, so listeners read the new values.
                        if (RespChecker(this@AccSafeSetMobileChActivity, code, result).checkResult()) {
                            ToastUtils.show(this@AccSafeSetMobileChActivity, R.string.modfysuc)
                            val userData = DataUtils.getUserDataOBject()
                            userData?.data?.mobileNum=edt_phone.text.trim().toString()
                            userData?.data?.mobileArea=mCountryCode.code.toString()
                            DataUtils.saveUserDataNoToken(userData?.data!!)
                            EventBus.post(EventBus.EventObject(BusEvent.USER_INFO_CHANGED,null))
                            startActivity(Intent(this@AccSafeSetMobileChActivity, MainActivity::class.java))
                        }
                    }
                })
        }
    }


    private fun sendPhoneYzm() {
        // The code is sent to the stored current number when one exists; the typed new number is
        // used only when none is stored.
        var phone = DataUtils.getUserDataOBject()!!.data?.mobileNum?.trim() ?: ""
        if (phone.isEmpty()) {
            phone = edt_phone.text.trim().toString()
            if (phone.isEmpty()) {
                ToastUtils.show(this, R.string.p_input_mobile_code)
                return
            }
        }
        val dialog = CProgressDialog(this)
        dialog.setMessage(R.string.sending)
        dialog.show()
        mPresenter.sendPhoneVzm(phone, mCountryCode.code.toString(),
                object : ResultCallBack<BaseNetResponseData<VoidResult>>() {

                    override fun call(code: Int, result: BaseNetResponseData<VoidResult>?) {
                        dialog.dismiss()
                        // A negative code counts as a network failure. Otherwise the result is
                        // dereferenced with !!, and its success flag decides between showing the
                        // server msg and starting the countdown.
                        if (code < 0) {
                            ToastUtils.show(this@AccSafeSetMobileChActivity, R.string.net_error)
                        } else {
                            if (!result!!.success) {
                                ToastUtils.show(this@AccSafeSetMobileChActivity, result.msg)
                            } else {
                                ToastUtils.show(this@AccSafeSetMobileChActivity, R.string.send_success)
                                countDownPhoneCodeBtn()
                            }
                        }
                    }
                })
    }

    // Seconds left in the countdown; the timer thread writes this value.
    var psec = 60
    var mPTimer: Timer? = null

    // The first tick runs at once and then every 1000 ms. Traced: the ticks show 60s, 59s and so
    // on down to 0s, about 60 seconds in. That same tick cancels the timer and posts the reset
    // after the "0s" update on the main looper, so the button ends clickable with the get_yzm
    // label.
    fun countDownPhoneCodeBtn() {
        mPTimer = Timer()
        psec = 60
        mPTimer!!.schedule(object : TimerTask() {
            override fun run() {
                // Views change on the main thread; the tick's value is captured for it.
                val s = psec
                runOnUiThread {
                    btn_send_phone_yzm.isClickable = false
                    btn_send_phone_yzm.text = "$s" + "s"
                }
                if (psec == 0) {
                    if (mPTimer != null) {
                        mPTimer!!.cancel()
                        mPTimer = null
                    }
                    val mainLooper = Looper.getMainLooper()
                    val h = Handler(mainLooper)
                    h.post { // 此处针对界面UI的相关操作，会在UI线程中执行，相当于Activity.runOnUiThread(Runnable)
                        btn_send_phone_yzm.isClickable = true
                        btn_send_phone_yzm.setText(R.string.get_yzm)
                    }
                }
                // After the final tick psec drops to -1, but the timer is already cancelled, so no
                // further tick reads it.
                psec--
            }
        }, 0, 1000)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            // The picker returns a CountryCode parcelable under "data". A missing extra, or any
            // other request or result code, leaves the selection and the label unchanged.
            val countryCode:CountryDatas.CountryCode?=data?.getParcelableExtra<CountryDatas.CountryCode?>("data")
            if(countryCode!=null){
                mCountryCode=countryCode
                if (localShared.getLanguageType() == 1) {
                    txt_countrycode.setText("${countryCode.zh}+${countryCode.code}")
                } else {
                    txt_countrycode.setText("${countryCode.en}+${countryCode.code}")
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling keeps later ticks from touching views after destruction.
        if (mPTimer != null) {
            mPTimer!!.cancel()
        }
    }
}
