/*
 * Runs the login screen. Account-and-password login and the numbered third-party logins (WeChat,
 * Google) both wait for the agreement checkbox; Facebook login goes through its SDK button. Each
 * successful login goes through saveLoginData, which stores the user id and token, then opens
 * MainActivity and finishes this screen. Password and Facebook logins share getLoginCallback,
 * which also fetches the bound devices before leaving. Two slide-in windows handle registration
 * and account recovery, and an event-bus listener copies a newly registered account into the
 * account field. mEvent is registered in onCreate and unregistered in onDestroy, and Facebook
 * results reach the SDK only through onActivityResult.
 */
package com.mellavel.toothbrush_O1

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.DisplayMetrics
import android.view.View
import android.widget.TextView

import com.mellavel.toothbrush_O1.manager.AppManager
import com.mellavel.toothbrush_O1.manager.DeviceBindManager
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.mode.FindBackAdapter
import com.mellavel.toothbrush_O1.mode.LoginMobileOrEmailAgent
import com.mellavel.toothbrush_O1.mode.RegistorAdapter
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.DeviceInfoResult
import com.mellavel.toothbrush_O1.pojo.RespChecker
import com.mellavel.toothbrush_O1.presenter.BlePresenter
import com.mellavel.toothbrush_O1.presenter.UserPresenter
import com.mellavel.toothbrush_O1.services.BLeService
import com.mellavel.toothbrush_O1.utils.BleDataUtils
import com.mellavel.toothbrush_O1.utils.BusEvent
import com.mellavel.toothbrush_O1.utils.DataUtils
import com.mellavel.toothbrush_O1.utils.EventBus
import com.mellavel.toothbrush_O1.utils.LanguageUtils
import com.mellavel.toothbrush_O1.utils.SystemUtils
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.mellavel.toothbrush_O1.widgets.TDialog
import com.mellavel.toothbrush_O1.widgets.ToastUtils
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton

import kotlinx.android.synthetic.main.ac_login.*

import org.json.JSONException

import views.AutoAdaptiveSizeButton
import views.AutoAdaptiveSizeEditText
import views.AutoAdaptiveSizeUtils
import views.SideslippingAllViewWindow

class LoginActivity : NoTitleBarBaseActivity(), View.OnClickListener {

    /**
     * Assigned in onCreate from initRegWindow and shown from onClick when btn_register is tapped.
     */
    lateinit var regWindow: SideslippingAllViewWindow
    lateinit var findBackWindow: SideslippingAllViewWindow
    val mUserPresenter = UserPresenter()
    /**
     * Kept as a field so onDestroy can unregister the same listener object that onCreate
     * registered.
     */
    var mEvent: EventBus.Event? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_login)
        setBackgroudColor(Color.WHITE)

        btn_showpaw.setOnClickListener(this)
        btn_register.setOnClickListener(this)
        ck_agree_service.setOnClickListener(this)
        btn_findback.setOnClickListener(this)
        btn_login.setOnClickListener(this)
        btn_clear.setOnClickListener(this)
        btn_loginbywx.setOnClickListener(this)
        btn_logingoogle.setOnClickListener(this)
        btn_loginfacebook.setOnClickListener(this)

        // Sets up the SDK only once per process, so recreating the activity does not initialise it
        // again.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID")
            FacebookSdk.setClientToken("YOUR_FACEBOOK_CLIENT_TOKEN")
            FacebookSdk.sdkInitialize(app)
        }
        // The Facebook container is hidden; btn_loginfacebook starts the flow by clicking
        // facebook_login from code.
        llFacebook.visibility = View.GONE
        facebook_login.setReadPermissions(listOf("email"))
        // This callback runs only after onActivityResult passes the SDK result to
        // mFacebookLoginManager. Cancel and error are silent, so the user stays on this screen
        // with no message.
        facebook_login.registerCallback(mFacebookLoginManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                var accessToken = AccessToken.getCurrentAccessToken();
                if (accessToken != null && !accessToken.isExpired) {
                    getFacebookUserInfo()
                } else {
                    app.showToast(R.string.login_fail)
                }
            }

            override fun onCancel() {}
            override fun onError(error: FacebookException) {}
        })

        // Fills in the last saved account, with null treated as empty. Third-party logins save an
        // empty account, so after one of them the field stays blank.
        edt_user.setText(DataUtils.getLoastLoginAcc() ?: "")
        if (edt_user.text.isNotEmpty()) {
            // The cursor goes to the trimmed length, which stays within the text even when there
            // is surrounding whitespace.
            edt_user.setSelection(edt_user.text.trim().length)
        }
        // Both windows come from the same layout through initRegWindow. Only the adapter differs:
        // registration here, recovery below.
        regWindow = initRegWindow()
        LoginMobileOrEmailAgent(this, regWindow)
                .setAgentAdapter(RegistorAdapter(mPresenter))

        findBackWindow = initRegWindow()
        LoginMobileOrEmailAgent(this, findBackWindow)
                .setAgentAdapter(FindBackAdapter())

        // On REGISTER_SUC the event message must be a String (the new account). It fills the
        // account field and pushes the timezone with no callback.
        mEvent = object : EventBus.Event {
            override fun event(obj: EventBus.EventObject) {
                if (obj.eventType == BusEvent.REGISTER_SUC) {
                    edt_user.setText(obj.msg as String)
                    edt_user.setSelection(edt_user.length())
                    UserPresenter().updateTimezone(LanguageUtils.getTimezone(),null)
                }
            }
        }
        EventBus.register(mEvent!!)
        // Fills the agreement text under the login button. The dialog in checkAgreeCanLogin uses
        // the same helper.
        val tvUseProtocol = findViewById<TextView>(R.id.user_protocol_privacy)
        SystemUtils.launchUserProtocolPrivacy(this, tvUseProtocol, R.string.login_and_agree, "")
    }

    /**
     * Builds a hidden slide-in window from the register layout, with clear buttons for the phone
     * and email fields. Its btn_clear has its own lambda, so onClick's btn_clear branch only ever
     * sees the activity's button.
     */
    fun initRegWindow(): SideslippingAllViewWindow {
        val window = SideslippingAllViewWindow(this)
        val view = View.inflate(this, R.layout.ac_login_register, null)
        view.findViewById<View>(R.id.btn_reg_close)?.setOnClickListener(this)
        view.findViewById<AutoAdaptiveSizeButton>(R.id.btn_clear).setOnClickListener {
            view.findViewById<AutoAdaptiveSizeEditText>(R.id.edt_phone).setText("")
        }
        view.findViewById<AutoAdaptiveSizeButton>(R.id.btn_emailclear).setOnClickListener {
            view.findViewById<AutoAdaptiveSizeEditText>(R.id.edt_email).setText("")
        }

        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val height = 160
        // The panel height is the screen height minus 160 scaled units. For example, with a 1920
        // px screen and a scale of 1.5 it is 1920 - 240 = 1680 px.
        window.addMenuView(view, (dm.heightPixels - AutoAdaptiveSizeUtils.getSizeScale(this) * height).toInt())
        window.setOutSideClickable(false)
        // Starts hidden; callers later call show() on the returned window.
        window.hide(0)
        return window
    }


    /**
     * Turns the password text and underline red and shows the message; clearError restores the
     * normal grey colours.
     */
    fun loginError(error: String) {
        val errorColor = Color.rgb(255, 59, 59)
        edt_paw.setTextColor(errorColor)
        line_paw.setBackgroundColor(errorColor)
        txt_error.text = error
    }

    fun clearError() {
        txt_error.text = ""
        edt_paw.setTextColor(Color.rgb(75, 75, 95))
        line_paw.setBackgroundColor(Color.argb(51, 75, 75, 95))
    }

    private fun getStringWithClickListener(html: String, onHtmlClickListener: OnContentClickListener): CharSequence {
        val spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        val spannableStringBuilder = SpannableStringBuilder(spanned)
        val spans = spannableStringBuilder.getSpans(0, spanned.length, URLSpan::class.java)
        for (span in spans) {
            val start = spannableStringBuilder.getSpanStart(span)
            val end = spannableStringBuilder.getSpanEnd(span)
            val spanFlags = spannableStringBuilder.getSpanFlags(span)
            spannableStringBuilder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    if (span.url == "1") {
                        AppManager.toSoftXy(this@LoginActivity)
                    } else if (span.url == "2") {
                        AppManager.toYszc(this@LoginActivity)
                    }
                }
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                    ds.color = Color.parseColor("#007AFF")
                }
            }, start, end, spanFlags)
        }
        return spannableStringBuilder
    }


    /**
     * 登录类型 type：0 微信，1：google登陆，负数：账号密码登录
     */
    fun checkAgreeCanLogin(type: Int): Boolean {
        // The tag holds the agreement state, and null counts as not agreed. The method returns
        // false at once, so the caller stops. The login then only resumes from the dialog's
        // confirm button.
        if (ck_agree_service.tag != true) {
            val tDialog = TDialog(this@LoginActivity)
            tDialog.setTitle(resources.getString(R.string.waring_fri))
            tDialog.messageTextView.autoLinkMask = Linkify.WEB_URLS
            tDialog.messageTextView.highlightColor = Color.TRANSPARENT

            // The dialog body shows the protocol text with clickable links. The highlight is
            // transparent so a tapped link does not keep a coloured background.
            SystemUtils.launchUserProtocolPrivacy(this, tDialog.messageTextView, R.string.please_read_and_agree, "")
            tDialog.messageTextView.movementMethod = LinkMovementMethod.getInstance()
            tDialog.setOnButtonClick(object : TDialog.OnButtonClick {
                override fun onClick(index: Int) {
                    tDialog.dismiss()
                    // Index 1 confirms. It ticks the checkbox and retries the login the caller
                    // asked for: a type of 0 or more goes to loginByType, and a negative type such
                    // as startLogin's -1 goes back to startLogin. Any other button only closes the
                    // dialog.
                    if (index == 1) {
                        ck_agree_service.tag = true
                        ck_agree_service.setImageResource(R.drawable.ic_checked)
                        if (type >= 0) {
                            loginByType(type)
                        } else {
                            startLogin()
                        }
                    }
                }
            })
            tDialog.show()
            return false
        }
        return true
    }

    /**
     * Views are matched by identity against the synthetic view fields.
     */
    override fun onClick(v: View?) {
        if (v === btn_clear) {
            edt_user.setText("")

        } else if (v === btn_register) {
            regWindow.show()
        } else if (v === ck_agree_service) {
            // Toggles the agreement state, stored in the tag; null is treated as unchecked.
            if (ck_agree_service.tag == null || ck_agree_service.tag == false) {
                ck_agree_service.tag = true
                ck_agree_service.setImageResource(R.drawable.ic_checked)
            } else {
                ck_agree_service.tag = false
                ck_agree_service.setImageResource(R.drawable.ic_uncheck)
            }
        } else if (v === btn_findback) {
            findBackWindow.show()
        } else if (v === btn_login) {
            startLogin()
        } else if (v === btn_loginbywx) {
            loginByType(0)
        } else if (v === btn_logingoogle) {
            loginByType(1)

        } else if (v === btn_loginfacebook) {
            // With a valid cached token the profile request goes out directly. Otherwise the
            // hidden SDK button starts the Facebook login, whose result comes back through
            // onActivityResult to the callback registered in onCreate.
            val accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null && !accessToken.isExpired) { //若accessToken过期，重新请求
                getFacebookUserInfo()
            } else {
                facebook_login.performClick()
            }
        } else if (v === btn_showpaw) {
            // The tag true means the password is currently visible. This branch hides it again
            // with the password variation.
            if (btn_showpaw.tag != null && btn_showpaw.tag as Boolean) {
                btn_showpaw.tag = false
                edt_paw.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                btn_showpaw.setImageResource(R.mipmap.icon_pw_hide)

            } else {
                btn_showpaw.tag = true
                // Without the password variation the characters are shown as plain text.
                edt_paw.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                btn_showpaw.setImageResource(R.mipmap.ic_eay)
            }
            // Moves the cursor to the end after the input type changes; an empty or blank field is
            // left alone.
            if (edt_paw.text.isNotBlank()) edt_paw.setSelection(edt_paw.length())
        }

    }

    internal fun startLogin() {
        // Both fields are checked after trimming, so whitespace-only input counts as empty and
        // shows a toast.
        val account = edt_user.text.trim().length
        if (account == 0) {
            ToastUtils.show(this, R.string.p_input_mob_email)
            return
        }
        val paw = edt_paw.text.trim().length
        if (paw == 0) {
            ToastUtils.show(this, R.string.p_input_log_pwd)
            return
        }

        //如没勾选则需弹提示框
        if (!checkAgreeCanLogin(-1)) return

        // Every branch of the callback from getLoginCallback dismisses this dialog.
        val pDialog = CProgressDialog(this)
        pDialog.setMessage(R.string.logining)
        pDialog.show()
        val act = edt_user.text.trim().toString()
        mUserPresenter.login(act, edt_paw.text.trim().toString(), this.getLoginCallback(act, pDialog))
    }

    /**
     * Shared by password login and Facebook login. For Facebook, account is the profile name, and
     * that is what gets saved as the last login account. A negative code means a network failure,
     * and success false shows the server message. On success the dialog stays open while the bound
     * devices are fetched.
     */
    private fun getLoginCallback(account: String, pDialog: CProgressDialog): ResultCallBack<BaseNetResponseData<com.mellavel.toothbrush_O1.pojo.LoginResult>> {
        val callback01 = object : ResultCallBack<BaseNetResponseData<com.mellavel.toothbrush_O1.pojo.LoginResult>>() {
            override fun call(code: Int, result: BaseNetResponseData<com.mellavel.toothbrush_O1.pojo.LoginResult>?) {
                if (code < 0) {
                    pDialog.dismiss()
                    ToastUtils.show(this@LoginActivity, R.string.net_error)
                } else {
                    if (!result!!.success) {
                        pDialog.dismiss()
                        ToastUtils.show(this@LoginActivity, result.msg)
                    } else {
                        // The id and token are stored before the device check. If that check
                        // fails, only the user data is removed afterwards.
                        saveLoginData(result.data)
                        pDialog.setMessage(R.string.gettinginfo)
                        val presenter = BlePresenter(this@LoginActivity)
                        // Keyed by the current account field text, not by the account argument;
                        // the same save is repeated after the device check passes.
                        DataUtils.saveUserData(edt_user.text.trim().toString(), result.data!!.toJsonString())
                        presenter.getBindedDevices(object : ResultCallBack<BaseNetResponseData<DeviceInfoResult>>() {
                            override fun call(code: Int, devResult: BaseNetResponseData<DeviceInfoResult>?) {
                                pDialog.dismiss()
                                // If RespChecker rejects the device response, the user data is
                                // cleared and the screen stays open.
                                val checker = RespChecker(this@LoginActivity, code, devResult)
                                val pass = checker.checkResult()
                                if (pass) {
                                    val datas = devResult!!.data!!.datas
                                    // Every device goes to DeviceBindManager, but only the first
                                    // one's SN and MAC are saved and BLE started. An empty list
                                    // skips the BLE setup but still moves on to MainActivity.
                                    if (!datas.isEmpty()) {
                                        DeviceBindManager.setBindDevies(datas)
                                        val info = datas[0]

                                        BleDataUtils.saveSn(info.snCode)
                                        BleDataUtils.saveMac(info.mac)
                                        BLeService.init(this@LoginActivity)

                                    }
                                    DataUtils.saveLastLoginAccount(account)
                                    DataUtils.saveUserData(edt_user.text.trim().toString(), result.data!!.toJsonString())
                                    UserPresenter().updateTimezone(LanguageUtils.getTimezone(),null)
                                    startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                                    finish()
                                } else {
                                    DataUtils.removeUserData()
                                }

                            }
                        })
                    }
                }
            }
        }
        return callback01
    }

    /**
     * Type 0 is WeChat and 1 is Google, as the doc comment above checkAgreeCanLogin states. The
     * progress dialog is dismissed first in the callback, before any branch runs.
     */
    fun loginByType(type: Int) {

        //如没勾选则需弹提示框
        if (!checkAgreeCanLogin(type)) return

        val dialog = CProgressDialog(this@LoginActivity)
        dialog.setMessage(R.string.logining)
        dialog.show()
        mUserPresenter.loginByThirth(type, this, object : ResultCallBack<BaseNetResponseData<com.mellavel.toothbrush_O1.pojo.LoginResult>>() {
            override fun call(code: Int, result: BaseNetResponseData<com.mellavel.toothbrush_O1.pojo.LoginResult>?) {
                dialog.dismiss()
                val checker = RespChecker(this@LoginActivity, code, result)
                // The array lists 2501, the code the branch below handles as an unregistered
                // third-party account.
                val pass = checker.checkResult(arrayOf("2501"))
                if (pass) {
                    if ("2501" == result?.code) {
                        // Opens a fresh registration window whose presenter carries the
                        // third-party open id. When registration succeeds it calls loginByType
                        // again with the same type. The window is shown 350 ms after the progress
                        // dialog is dismissed.
                        val regwin = initRegWindow()
                        val pre = UserPresenter()
                        pre.setOpenId(mUserPresenter.getThirthLoginOpenId())
                        val adapter = RegistorAdapter(pre)
                        adapter.setSuccessListener { loginByType(type) }
                        LoginMobileOrEmailAgent(this@LoginActivity, regwin)
                                .setAgentAdapter(adapter)
                        //延时弹出注册界面
                        Handler().postDelayed({ regwin.show() }, 350)
                    } else {
                        if (result!!.success) {
                            if (code < 0) {
                                ToastUtils.show(this@LoginActivity, R.string.net_error)
                            } else {
                                if (!result.success) {
                                    ToastUtils.show(this@LoginActivity, result.msg)
                                } else {
                                    saveLoginData(result.data)
                                    // A third-party login has no typed account, so both the last
                                    // account and the user-data key are saved as empty strings.
                                    DataUtils.saveLastLoginAccount("")
                                    DataUtils.saveUserData("", result.data!!.toJsonString())
                                    UserPresenter().updateTimezone(LanguageUtils.getTimezone(),null)

                                    startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                                    finish()
                                }
                            }
                        } else {
                            // Shows a generic failure toast instead of the server text, and only
                            // when the server message is not blank.
                            if (!(result.msg.isBlank())) {
                                ToastUtils.show(this@LoginActivity, R.string.login_fail)
                            }
                        }

                    }
                }
            }
        })
    }

    /**
     * The property is initialised when the activity is constructed, so it exists before onCreate
     * hands it to RegistorAdapter.
     */
    private val mPresenter = UserPresenter()
    private fun getFacebookUserInfo() {
        mPresenter.makeFacebookUserRequest(GraphRequest.Callback { `object` ->
            try {
                // A null Graph response returns quietly, before any dialog is created.
                val res = `object`.jsonObject ?: return@Callback
                // Reads picture.data.url, name and id. If a field is missing, the JSONException is
                // caught and only logged, and no dialog is shown because the dialog is created
                // after parsing.
                val headurl = res.getJSONObject("picture").getJSONObject("data").getString("url")
                val nickname = res.getString("name")
                val openid = res.getString("id")
                val progressDialog = CProgressDialog(this@LoginActivity)
                progressDialog.setMessage(R.string.logining)
                progressDialog.show()
                // The profile name stands in as the account that getLoginCallback saves as the
                // last login account.
                mPresenter.loginByFacebook(openid, headurl, nickname, getLoginCallback(nickname, progressDialog))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        })
    }

    private val mFacebookLoginManager: CallbackManager = CallbackManager.Factory.create()
    /**
     * Without this forwarding, the FacebookCallback registered in onCreate would never be called.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        mFacebookLoginManager.onActivityResult(requestCode, resultCode, intent)
    }


    /**
     * A null result stores empty strings for both the id and the token. The token is written only
     * after the user id is set and the local store is re-initialised.
     */
    internal fun saveLoginData(result: com.mellavel.toothbrush_O1.pojo.LoginResult?) {
        commShared.setCurrentUserId(result?.id ?: "")
        app.initLocalShared()
        app.getLocalShared().setToken(result?.token ?: "")
    }

    override fun onDestroy() {
        super.onDestroy()
        // mEvent is always set in onCreate before this runs, so the non-null assertion holds.
        EventBus.unRegister(mEvent!!)
        facebook_login.unregisterCallback(mFacebookLoginManager)
    }

    interface OnContentClickListener {
        /**
         * 部分文字点击回调
         *
         * @param url 被点击文字的标记url
         */
        fun onClickContent(url: String)
    }


}
