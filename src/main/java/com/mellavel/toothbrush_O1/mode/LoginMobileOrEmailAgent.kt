/*
 * Runs a sign-up style flow inside a sliding host panel that has an email tab and a phone tab,
 * each able to request a verification code. A second panel takes the password, checks it and
 * passes the identifier, password and code to an IAgentAdapter. A third panel lists dialing codes.
 * Picking one updates the shown label and vCode, which is sent with phone code requests. The
 * constructor builds both extra panels hidden and routes every button through the single onClick,
 * which tells views apart by identity. Dismissing the host runs destroy, which clears the inputs,
 * restores both code buttons and cancels the countdown timers.
 */
package com.mellavel.toothbrush_O1.mode

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.mellavel.toothbrush_O1.GApplication
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.adapter.SelectCountryCodeAdapter
import com.mellavel.toothbrush_O1.datas.CountryDatas
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.SendEmailYzmResult
import com.mellavel.toothbrush_O1.pojo.VoidResult
import com.mellavel.toothbrush_O1.presenter.UserPresenter
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.mellavel.toothbrush_O1.widgets.ToastUtils

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import views.AutoAdaptiveLinearLayout
import views.AutoAdaptiveRecyclerView
import views.AutoAdaptiveSizeEditText
import views.AutoAdaptiveSizeImageView
import views.AutoAdaptiveSizeTextView
import views.AutoAdaptiveSizeUtils
import views.SideslippingAllViewWindow

class LoginMobileOrEmailAgent(context: Activity, host: SideslippingAllViewWindow) : View.OnClickListener {
    /**
     * Issues the email and phone verification-code requests; results come back through
     * ResultCallBack.call with a status code and a nullable response.
     */
    val mPresenter = UserPresenter()
    /**
     * Root view of the host panel; every email, phone, tab and country-label view is looked up
     * from it.
     */
    val mHost: View
    var mActivity: Activity? = null
    var registerWindow: SideslippingAllViewWindow? = null
    val mSetingPwdWnidow: SideslippingAllViewWindow
    val mSettingPwdView: View
    /**
     * Email countdown timer; it is recreated on each successful send and set back to null when the
     * count reaches zero or destroy runs.
     */
    var mTimer: Timer? = null
    /**
     * Seconds left on the email button, starting at 60 and decremented once per timer tick; psec
     * is the same counter for the phone button.
     */
    var sec = 1
    var psec = 1
    var mPTimer: Timer? = null
    /**
     * Dialing prefix, always stored with a leading "+". It starts as "+86" and is replaced by a
     * picked country or a stored region.
     */
    var vCode = "+86"
    val mSecCountryCodeWnidow: SideslippingAllViewWindow
    val mSecCountryCodeView: View
    /**
     * Must be set through setAgentAdapter before the password step submits; otherwise Kotlin
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mAgentAdapter: IAgentAdapter
    val mSecCountryCodeAdapter: SelectCountryCodeAdapter

    init {
        registerWindow = host
        mActivity = context
        mHost = host.menuView
        // Any dismissal of the host panel resets the inputs and timers, so reopening it starts
        // from a blank form.
        registerWindow!!.setOnDismissListener { destroy() }
        val close = registerWindow!!.menuView.findViewById<View>(R.id.btn_reg_close) as AutoAdaptiveSizeImageView
        close.setOnClickListener(this)
        mSetingPwdWnidow = SideslippingAllViewWindow(context, false)
        mSettingPwdView = View.inflate(host.context, R.layout.ac_login_register_set_pwd, null)
        // The password layout reuses the id btn_reg_close. onClick separates the two close buttons
        // by which root view it searches.
        val cCloseRegister = mSettingPwdView.findViewById<View>(R.id.btn_reg_close) as AutoAdaptiveSizeImageView
        cCloseRegister.setOnClickListener(this)
        val dm = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(dm)
        val h = dm.heightPixels.toFloat()
        // Both extra panels are the screen height minus 160 scaled units tall; for example, 1920
        // px at scale 1.0 gives 1760 px.
        val mh = (h - AutoAdaptiveSizeUtils.getSizeScale(context) * 160).toInt()
        mSetingPwdWnidow.addMenuView(mSettingPwdView, mh)
        mSetingPwdWnidow.setOutSideClickable(false)
        // The password panel stays hidden until a valid email-next or phone-next click shows it.
        mSetingPwdWnidow.hide(0)
        mSecCountryCodeWnidow = SideslippingAllViewWindow(context, false)
        mSecCountryCodeWnidow.setOutSideClickable(false)
        mSecCountryCodeView = View.inflate(host.context, R.layout.ac_login_select_coun_code, null)
        mSecCountryCodeView.findViewById<AutoAdaptiveRecyclerView>(R.id.rec_country).layoutManager = LinearLayoutManager(context)
        mSecCountryCodeView.findViewById<AutoAdaptiveRecyclerView>(R.id.rec_country).setHasFixedSize(true)
        // Copy of the country table; itemClick indexes this same list, so adapter positions map
        // directly to entries.
        val datas = ArrayList<Map<String, Any>>()
        for (map in CountryDatas.json) {
            datas.add(map)
        }
        mSecCountryCodeAdapter = object : SelectCountryCodeAdapter(context, datas) {
            override fun itemClick(index: Int) {
                val map = datas.get(index)
                // Language type 1 picks the "zh" name; any other type picks "en".
                val name = if ((context.application as GApplication).getLanguageType() == 1) map["zh"] else map["en"]
                // Both branches write the same label. For example, a map with en "France" and code
                // 33 gives "France +33".
                if (mHost.findViewById<LinearLayout>(R.id.lay_reg_email).visibility == View.VISIBLE) {
                    val text: String = String.format("%s +%s", name, map["code"])
                    mHost.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_countrync).text = text
                }else{
                    val text: String = String.format("%s +%s", name, map["code"])
                    mHost.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_countrync).text = text
                }
                // A picked code 33 makes vCode "+33", which the next phone code request sends.
                vCode = String.format("+%s", map["code"])
            }
        }
        mSecCountryCodeView.findViewById<AutoAdaptiveRecyclerView>(R.id.rec_country).adapter = mSecCountryCodeAdapter
        val cCloseSecCode = mSecCountryCodeView.findViewById<View>(R.id.btn_seccode_close) as AutoAdaptiveSizeImageView
        cCloseSecCode.setOnClickListener(this)
        mSecCountryCodeWnidow.addMenuView(mSecCountryCodeView, mh)
        mSecCountryCodeWnidow.hide(0)
        // A stored region replaces the default prefix and disables the country button, so the user
        // cannot pick another code.
        val app = context.application as GApplication?
        val regionItem = app!!.getCommShared().getRegionItem()
        if (regionItem != null) {
            val text: String = String.format("%s +%s", if (app.getLanguageType() == 1) regionItem.zh else regionItem.en, regionItem.code)
            mHost.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_countrync).text = text
            vCode = String.format("+%s", regionItem.code)
            mHost.findViewById<AutoAdaptiveLinearLayout>(R.id.btn_selectcountrycode).isEnabled = false
        }
        init()
    }

    /**
     * Hides the password panel and the host panel, then resets the form and cancels any running
     * countdowns.
     */
    fun dealSuccess() {
        mSetingPwdWnidow.hide()
        if (registerWindow != null) {
            registerWindow!!.hide()
        }
        destroy()
    }

    private fun init() {
        mHost.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_reg_by_email).setOnClickListener(this)
        mHost.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_reg_by_mobile).setOnClickListener(this)
        mHost.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_register_next).setOnClickListener(this)
        mHost.findViewById<AutoAdaptiveLinearLayout>(R.id.btn_selectcountrycode).setOnClickListener(this)
        mHost.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_send_email_yzm).setOnClickListener(this)
        mSettingPwdView.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_register).setOnClickListener(this)
        mHost.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_email_next).setOnClickListener(this)
        mHost.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_send_phone_yzm).setOnClickListener(this)
    }

    /**
     * Links the adapter both ways and returns this for chaining. getTabNames needs at least two
     * entries: index 0 labels the mobile tab and index 1 labels the email tab.
     */
    fun setAgentAdapter(adapter: IAgentAdapter): LoginMobileOrEmailAgent {
        this.mAgentAdapter = adapter
        mAgentAdapter.setLoginMobileOrEmailAgent(this)
        val tabList = adapter.getTabNames()
        registerWindow!!.menuView.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_reg_by_email).text = tabList.get(1)
        registerWindow!!.menuView.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_reg_by_mobile).text = tabList.get(0)
        mSettingPwdView.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_register).text = mAgentAdapter.getDealButtonName()
        return this
    }

    /**
     * Sends nothing if the trimmed email is empty. The progress dialog is dismissed on every
     * callback before the status is checked.
     */
    private fun sendEmailYzm() {
        if (mHost.findViewById<AutoAdaptiveSizeEditText>(R.id.edt_email).text.trim().isEmpty()) {
            ToastUtils.show(mActivity!!, R.string.p_input_email)
            return
        }
        val dialog = CProgressDialog(mActivity!!)
        dialog.setMessage(R.string.sending)
        dialog.show()
        mPresenter.sendEmailVzm(mHost.findViewById<AutoAdaptiveSizeEditText>(R.id.edt_email).text.toString().trim(), object : ResultCallBack<BaseNetResponseData<SendEmailYzmResult>>() {
            override fun call(code: Int, result: BaseNetResponseData<SendEmailYzmResult>?) {
                dialog.dismiss()
                // A negative code means the request itself failed. Otherwise result is assumed
                // non-null, and its success flag decides between showing the server message and
                // starting the countdown.
                if (code < 0) {
                    ToastUtils.show(mActivity!!, R.string.net_error)
                } else {
                    if (!result!!.success) {
                        ToastUtils.show(mActivity!!, result.msg)
                    } else {
                        ToastUtils.show(mActivity!!, R.string.send_success)
                        countDownEmailCodeBtn()
                    }
                }
            }
        })
    }

    /**
     * Ticks start at once and repeat every 1000 ms on the Timer thread. The button shows 60s, 59s
     * … 0s, which is 61 ticks, and then gets its label back.
     */
    fun countDownEmailCodeBtn() {
        mTimer = Timer()
        sec = 60
        mTimer!!.schedule(object : TimerTask() {
            override fun run() {
                // Views change on the main thread; the tick's value is captured for it.
                val s = sec
                Handler(Looper.getMainLooper()).post {
                    mHost.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_send_email_yzm).isClickable = false
                    mHost.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_send_email_yzm).text = "${s}s"
                }
                // The "0s" update is posted before the restore, so the main thread runs them in
                // that order and the button ends as clickable with the get_yzm text.
                if (sec == 0) {
                    mTimer?.cancel()
                    mTimer = null
                    val handler = Handler(Looper.getMainLooper())
                    handler.post {
                        mHost.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_send_email_yzm).isClickable = true
                        mHost.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_send_email_yzm).setText(R.string.get_yzm)
                    }
                }
                sec--
            }
        }, 0, 1000)
    }


    /**
     * Same flow as sendEmailYzm, except the trimmed phone number is sent together with the current
     * vCode prefix.
     */
    private fun sendPhoneYzm() {
        if (mHost.findViewById<AutoAdaptiveSizeEditText>(R.id.edt_phone).text.trim().isEmpty()) {
            ToastUtils.show(mActivity!!, R.string.p_input_mobile_code)
            return
        }
        val dialog = CProgressDialog(mActivity!!)
        dialog.setMessage(R.string.sending)
        dialog.show()
        mPresenter.sendPhoneVzm(mHost.findViewById<AutoAdaptiveSizeEditText>(R.id.edt_phone).text.toString().trim(), vCode, object : ResultCallBack<BaseNetResponseData<VoidResult>>() {
            override fun call(code: Int, result: BaseNetResponseData<VoidResult>?) {
                dialog.dismiss()
                if (code < 0) {
                    ToastUtils.show(mActivity!!, R.string.net_error)
                } else {
                    if (!result!!.success) {
                        ToastUtils.show(mActivity!!, result.msg)
                    } else {
                        ToastUtils.show(mActivity!!, R.string.send_success)
                        countDownPhoneCodeBtn()
                    }
                }
            }
        })
    }

    /**
     * Phone twin of countDownEmailCodeBtn, driven by psec and mPTimer and touching only
     * btn_send_phone_yzm.
     */
    fun countDownPhoneCodeBtn() {
        mPTimer = Timer()
        psec = 60
        mPTimer!!.schedule(object : TimerTask() {
            override fun run() {
                // Views change on the main thread; the tick's value is captured for it.
                val s = psec
                Handler(Looper.getMainLooper()).post {
                    mHost.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_send_phone_yzm).isClickable = false
                    mHost.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_send_phone_yzm).text = "${s}s"
                }
                if (psec == 0) {
                    mPTimer?.cancel()
                    mPTimer = null
                    val handler = Handler(Looper.getMainLooper())
                    handler.post {
                        mHost.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_send_phone_yzm).isClickable = true
                        mHost.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_send_phone_yzm).setText(R.string.get_yzm)
                    }
                }
                psec--
            }
        }, 0, 1000)
    }

    /**
     * Requires at least 6 characters and a byte count equal to the character count. Kotlin's
     * toByteArray uses UTF-8, so any non-ASCII character adds bytes. For example, "abc123" gives 6
     * chars and 6 bytes and passes, while "abcdé1" gives 6 chars and 7 bytes and fails.
     */
    fun checkPaw(paw: String): Boolean {
        if (paw.length < 6) return false
        return paw.length == paw.toByteArray().size
    }

    /**
     * Views are matched by identity against fresh findViewById lookups. Ids shared between layouts
     * are told apart by which root view they are searched in.
     */
    override fun onClick(v: View?) {
        if (v == mHost.findViewById<View>(R.id.btn_reg_close)) {
            registerWindow!!.hide()
        } else if (v == mSettingPwdView.findViewById<View>(R.id.btn_register)) {
            // An empty password, checked after trimming, shows the field's own hint as the toast.
            // The value checked next is not trimmed.
            if (mSettingPwdView.findViewById<AutoAdaptiveSizeEditText>(R.id.edt_paw).text.toString().trim().isEmpty()) {
                ToastUtils.show(mActivity!!, mSettingPwdView.findViewById<AutoAdaptiveSizeEditText>(R.id.edt_paw).hint.toString())
                return
            }
            val paw = mSettingPwdView.findViewById<AutoAdaptiveSizeEditText>(R.id.edt_paw).text.toString()
            if (!checkPaw(paw)) {
                ToastUtils.show(mActivity!!, R.string.p_in_seting_pwd_dec)
                return
            }
            // The repeat field passes the same checkPaw test before the two values are compared
            // for exact equality.
            val paw1 = mSettingPwdView.findViewById<AutoAdaptiveSizeEditText>(R.id.edt_paw_repeat).text.toString()
            if (!checkPaw(paw1)) {
                ToastUtils.show(mActivity!!, R.string.p_in_seting_pwd_dec)
                return
            }
            if (paw != paw1) {
                ToastUtils.show(mActivity!!, R.string.acc_res_p_inp_sure_new_paw_waring)
                return
            }
            // The visible tab layout decides the path. The trimmed identifier and code go with the
            // untrimmed password to the adapter's dealByEmail or dealByPhone.
            if (mHost.findViewById<LinearLayout>(R.id.lay_reg_email).visibility == View.VISIBLE) {
                mAgentAdapter.dealByEmail(mHost.findViewById<AutoAdaptiveSizeEditText>(R.id.edt_email).text.toString().trim(), paw, mHost.findViewById<AutoAdaptiveSizeEditText>(R.id.edt_email_yzm).text.toString().trim())
            } else {
                mAgentAdapter.dealByPhone(mHost.findViewById<AutoAdaptiveSizeEditText>(R.id.edt_phone).text.toString().trim(), paw, mHost.findViewById<AutoAdaptiveSizeEditText>(R.id.edt_phone_yzm).text.toString().trim())
            }
        } else if (v == mHost.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_send_email_yzm)) {
            //发送邮件验证码
            sendEmailYzm()
        } else if (v == mHost.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_send_phone_yzm)) {
            sendPhoneYzm()
        } else if (v == mHost.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_reg_by_email)) {
            // The active tab gets text size scale × 60 and the other gets × 51. The nav markers
            // and the visible input layout switch together.
            mHost.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_reg_by_email).setTextSize(AutoAdaptiveSizeUtils.getSizeScale(null) * 60)
            mHost.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_reg_by_mobile).setTextSize(AutoAdaptiveSizeUtils.getSizeScale(null) * 51)
            mHost.findViewById<AutoAdaptiveSizeImageView>(R.id.nav_reg_by_mobile).visibility = View.INVISIBLE
            mHost.findViewById<AutoAdaptiveSizeImageView>(R.id.nav_reg_by_email).visibility = View.VISIBLE
            mHost.findViewById<LinearLayout>(R.id.lay_reg_email).visibility = View.VISIBLE
            mHost.findViewById<LinearLayout>(R.id.lay_reg_mobile).visibility = View.GONE
        } else if (v == mHost.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_reg_by_mobile)) {
            mHost.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_reg_by_email).setTextSize(AutoAdaptiveSizeUtils.getSizeScale(null) * 51)
            mHost.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_reg_by_mobile).setTextSize(AutoAdaptiveSizeUtils.getSizeScale(null) * 60)
            mHost.findViewById<AutoAdaptiveSizeImageView>(R.id.nav_reg_by_mobile).visibility = View.VISIBLE
            mHost.findViewById<AutoAdaptiveSizeImageView>(R.id.nav_reg_by_email).visibility = View.INVISIBLE
            mHost.findViewById<LinearLayout>(R.id.lay_reg_email).visibility = View.GONE
            mHost.findViewById<LinearLayout>(R.id.lay_reg_mobile).visibility = View.VISIBLE
        } else if (v == mHost.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_email_next)) {
            // Only checks that the email and code are non-empty; the code is not verified here but
            // is passed along when registering.
            if (mHost.findViewById<AutoAdaptiveSizeEditText>(R.id.edt_email).text.trim().isEmpty()) {
                ToastUtils.show(mActivity!!, R.string.p_input_email)
                return
            }
            if (mHost.findViewById<AutoAdaptiveSizeEditText>(R.id.edt_email_yzm).text.trim().isEmpty()) {
                ToastUtils.show(mActivity!!, R.string.p_input_email_cap)
                return
            }
            mSetingPwdWnidow.show()
        } else if (v == mHost.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_register_next)) {
            // Phone equivalent of the email-next check; both fields must be non-empty after
            // trimming before the password panel opens.
            if (mHost.findViewById<AutoAdaptiveSizeEditText>(R.id.edt_phone).text.trim().isEmpty()) {
                ToastUtils.show(mActivity!!, R.string.p_input_mobile_code)
                return
            }
            if (mHost.findViewById<AutoAdaptiveSizeEditText>(R.id.edt_phone_yzm).text.trim().isEmpty()) {
                ToastUtils.show(mActivity!!, R.string.p_input_sm_yzm)
                return
            }
            mSetingPwdWnidow.show()
        } else if (v == mHost.findViewById<AutoAdaptiveLinearLayout>(R.id.btn_selectcountrycode)) {
            mSecCountryCodeWnidow.show()
        } else if (v == mSecCountryCodeView.findViewById<AutoAdaptiveSizeImageView>(R.id.btn_seccode_close)) {
            mSecCountryCodeWnidow.hide()
        } else if (v == mSettingPwdView.findViewById<AutoAdaptiveSizeImageView>(R.id.btn_reg_close)) {
            mSetingPwdWnidow.hide()
        }
    }

    /**
     * Empties all six inputs across the host and password views; the country label and vCode are
     * left unchanged.
     */
    fun clear() {
        mHost.findViewById<AutoAdaptiveSizeEditText>(R.id.edt_email_yzm).setText("")
        mHost.findViewById<AutoAdaptiveSizeEditText>(R.id.edt_email).setText("")
        mHost.findViewById<AutoAdaptiveSizeEditText>(R.id.edt_phone).setText("")
        mHost.findViewById<AutoAdaptiveSizeEditText>(R.id.edt_phone_yzm).setText("")
        mSettingPwdView.findViewById<AutoAdaptiveSizeEditText>(R.id.edt_paw).setText("")
        mSettingPwdView.findViewById<AutoAdaptiveSizeEditText>(R.id.edt_paw_repeat).setText("")
    }

    /**
     * Runs from the host dismiss listener and from dealSuccess. It restores both code buttons at
     * once instead of waiting for their countdowns to end.
     */
    private fun destroy() {
        clear()
        mHost.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_send_phone_yzm).isClickable = true
        mHost.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_send_phone_yzm).setText(R.string.get_yzm)
        mHost.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_send_email_yzm).isClickable = true
        mHost.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_send_email_yzm).setText(R.string.get_yzm)
        mSettingPwdView.findViewById<AutoAdaptiveSizeEditText>(R.id.edt_paw).setText("")
        // Cancelling stops future ticks; both fields are then nulled so later calls start fresh
        // timers.
        if (mTimer != null) {
            mTimer!!.cancel()
        }
        if (mPTimer != null) {
            mPTimer!!.cancel()
        }
        mPTimer = null
        mTimer = null
    }
}
