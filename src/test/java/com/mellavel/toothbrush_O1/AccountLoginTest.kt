package com.mellavel.toothbrush_O1

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.BindAccResult
import com.mellavel.toothbrush_O1.pojo.LoginResult
import com.mellavel.toothbrush_O1.pojo.VoidResult
import com.mellavel.toothbrush_O1.presenter.UserPresenter
import com.mellavel.toothbrush_O1.utils.DataUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import views.SideslippingAllViewWindow
import java.time.Duration
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class AccountLoginTest : AppTestBase() {

    /** The slide-in panel now showing over [activity] whose content holds [id]. */
    private fun shownPanel(activity: Activity, id: Int): View {
        fun all(v: View): List<SideslippingAllViewWindow> =
            (if (v is SideslippingAllViewWindow) listOf(v) else emptyList()) +
                (if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList())
        var panel: View? = null
        waitUntil("panel") {
            panel = all(activity.window.decorView).lastOrNull { it.isShowing && it.menuView.findViewById<View>(id) != null }?.menuView
            panel != null
        }
        drawFrame(activity)
        return panel!!
    }

    /**
     * Robolectric draws no frames, so a panel's slide (a Scroller advanced in computeScroll) would
     * never end and its next hide() would be ignored; this draws one after the slide's time.
     */
    private fun drawFrame(activity: Activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        val root = activity.window.decorView
        root.draw(Canvas(Bitmap.createBitmap(maxOf(1, root.width), maxOf(1, root.height), Bitmap.Config.ARGB_8888)))
    }

    private fun View.type(id: Int, text: String) { findViewById<TextView>(id).text = text }
    private fun View.tap(id: Int) { findViewById<View>(id).performClick() }

    /** Signs in through the app's own presenter call; the reply, or null on a network failure. */
    private fun tryLogin(account: String, password: String): BaseNetResponseData<LoginResult>? {
        var done = false
        var reply: BaseNetResponseData<LoginResult>? = null
        UserPresenter().login(account, password, object : ResultCallBack<BaseNetResponseData<LoginResult>>() {
            override fun call(code: Int, result: BaseNetResponseData<LoginResult>?) { reply = result; done = true }
        })
        waitUntil("login reply") { done }
        return reply
    }

    /** Types the password twice (the second time as [repeat]) into the open password panel and submits. */
    private fun setPassword(login: LoginActivity, password: String, repeat: String = password): View {
        val pwd = shownPanel(login, R.id.edt_paw_repeat)
        pwd.type(R.id.edt_paw, password)
        pwd.type(R.id.edt_paw_repeat, repeat)
        pwd.tap(R.id.btn_register)
        return pwd
    }

    /** A1: an empty password and the unticked agreement are caught; then email + password opens Main. */
    @Test
    fun loginWithEmailAndPasswordOpensMain() {
        register("amy@example.com", "secret1")
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone(if (zone.id == "Asia/Tokyo") "Europe/Paris" else "Asia/Tokyo"))
        try {
            launch(LaunchActivity::class.java)
            val login = follow(LoginActivity::class.java)
            type(login, R.id.edt_user, "amy@example.com")
            click(login, R.id.btn_login)
            assertToast(R.string.p_input_log_pwd)
            type(login, R.id.edt_paw, "secret1")
            click(login, R.id.btn_login)
            // Not yet agreed: the agreement dialog stops the login until its agree button.
            assertFalse(app.isUserLogin())
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_right).performClick()
            follow(MainActivity::class.java)
            assertTrue(login.isFinishing)
            assertEquals(backend.userId("amy@example.com"), app.getCommShared().getCurrentUserId())
            assertTrue(backend.tokenValid(app.getLocalShared().getToken()))
            assertEquals("amy@example.com", DataUtils.getLoastLoginAcc())
            // The sign-in sends the phone's time zone.
            waitUntil("time zone stored") { tryLogin("amy@example.com", "secret1")?.data?.timezone == TimeZone.getDefault().id }
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    /**
     * A2: an unknown WeChat account (code 2501) opens registration carrying its openId; the account
     * registered there is bound to it and the WeChat login retried. Facebook hands over to its SDK.
     */
    @Test
    fun thirdPartyLoginRegistersUnknownAccountThenSignsIn() {
        launch(LaunchActivity::class.java)
        val login = follow(LoginActivity::class.java)
        click(login, R.id.ck_agree_service)
        // Facebook: the SDK's login button is pressed and it opens its own login screen.
        click(login, R.id.btn_loginfacebook)
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        assertTrue(started.any { it.component?.className == "com.facebook.FacebookActivity" })

        click(login, R.id.btn_loginbywx)
        val reg = shownPanel(login, R.id.lay_reg_email)
        assertTrue(reg !== login.regWindow.menuView)
        reg.tap(R.id.btn_reg_by_email)
        reg.type(R.id.edt_email, "wes@example.com")
        reg.tap(R.id.btn_send_email_yzm)
        waitUntil("code sent") { backend.lastCode("wes@example.com") != null }
        reg.type(R.id.edt_email_yzm, backend.lastCode("wes@example.com"))
        reg.tap(R.id.btn_email_next)
        setPassword(login, "secret1", "secret2")
        assertToast(R.string.acc_res_p_inp_sure_new_paw_waring)
        assertNull(backend.userId("wes@example.com"))
        setPassword(login, "secret1")
        follow(MainActivity::class.java)
        assertEquals(backend.userId("wes@example.com"), app.getCommShared().getCurrentUserId())
        assertTrue(backend.tokenValid(app.getLocalShared().getToken()))
        var bound: BindAccResult? = null
        UserPresenter().bindedAcc(object : ResultCallBack<BaseNetResponseData<BindAccResult>>() {
            override fun call(code: Int, result: BaseNetResponseData<BindAccResult>?) { bound = result?.data }
        })
        waitUntil("third list") { bound != null }
        assertEquals(listOf("weixin"), bound!!.datas.map { it.type })
        assertEquals("Wechat-local-user", bound!!.datas[0].thirdid)
        assertEquals(2, DataUtils.getLoginTYpe())
        // The registration also works with the same password for the email.
        assertEquals(true, tryLogin("wes@example.com", "secret1")?.success)
    }

    /** A3: register by phone (code missing, then a short password are caught), then by email. */
    @Test
    fun registerByPhoneAndByEmail() {
        launch(LaunchActivity::class.java)
        val login = follow(LoginActivity::class.java)
        click(login, R.id.btn_register)
        assertTrue(login.regWindow.isShowing)
        val reg = login.regWindow.menuView
        reg.type(R.id.edt_phone, "13800001111")
        reg.tap(R.id.btn_register_next)
        assertToast(R.string.p_input_sm_yzm)
        reg.tap(R.id.btn_send_phone_yzm)
        assertToast(R.string.send_success)
        waitUntil("phone code") { backend.lastCode("13800001111") != null }
        reg.type(R.id.edt_phone_yzm, backend.lastCode("13800001111"))
        reg.tap(R.id.btn_register_next)
        setPassword(login, "abc12")
        assertToast(R.string.p_in_seting_pwd_dec)
        setPassword(login, "abc123")
        assertToast(R.string.regstersuc)
        assertNotNull(backend.userId("13800001111"))
        assertFalse(login.regWindow.isShowing)
        assertEquals("13800001111", login.findViewById<TextView>(R.id.edt_user).text.toString())
        assertEquals(true, tryLogin("13800001111", "abc123")?.success)

        click(login, R.id.btn_register)
        reg.tap(R.id.btn_reg_by_email)
        reg.type(R.id.edt_email, "eve@example.com")
        reg.tap(R.id.btn_send_email_yzm)
        waitUntil("email code") { backend.lastCode("eve@example.com") != null }
        reg.type(R.id.edt_email_yzm, backend.lastCode("eve@example.com"))
        reg.tap(R.id.btn_email_next)
        setPassword(login, "pass456")
        assertToast(R.string.regstersuc)
        assertNotNull(backend.userId("eve@example.com"))
        assertEquals("eve@example.com", login.findViewById<TextView>(R.id.edt_user).text.toString())
        assertEquals(true, tryLogin("eve@example.com", "pass456")?.success)
    }

    /** Creates an account by phone through the app's own calls (code, then sign-up with the region's +86). */
    private fun registerPhone(phone: String, password: String) {
        var sent = false
        UserPresenter().sendPhoneVzm(phone, "86", object : ResultCallBack<BaseNetResponseData<VoidResult>>() {
            override fun call(code: Int, result: BaseNetResponseData<VoidResult>?) { sent = result?.success == true }
        })
        waitUntil("code sent") { sent }
        var done = false
        UserPresenter().registerByPhone(phone, "+86", backend.lastCode(phone), password,
            object : ResultCallBack<BaseNetResponseData<VoidResult>>() {
                override fun call(code: Int, result: BaseNetResponseData<VoidResult>?) { done = result?.success == true }
            })
        waitUntil("registration") { done }
    }

    /**
     * A4: reset by phone, then by email, where a wrong code is refused first; the new password then
     * signs in on the login screen.
     */
    @Test
    fun resetPasswordByPhoneAndEmailThenLogin() {
        registerPhone("13900002222", "oldpass1")
        register("dan@example.com", "oldpass1")
        launch(LaunchActivity::class.java)
        val login = follow(LoginActivity::class.java)
        click(login, R.id.btn_findback)
        assertTrue(login.findBackWindow.isShowing)
        val panel = login.findBackWindow.menuView
        panel.type(R.id.edt_phone, "13900002222")
        panel.tap(R.id.btn_send_phone_yzm)
        assertToast(R.string.send_success)
        panel.type(R.id.edt_phone_yzm, backend.lastCode("13900002222"))
        panel.tap(R.id.btn_register_next)
        setPassword(login, "newpass3")
        assertToast(R.string.resetsuc)
        assertFalse(login.findBackWindow.isShowing)
        assertEquals(true, tryLogin("13900002222", "newpass3")?.success)
        assertEquals(false, tryLogin("13900002222", "oldpass1")?.success)

        click(login, R.id.btn_findback)
        panel.tap(R.id.btn_reg_by_email)
        panel.type(R.id.edt_email, "dan@example.com")
        panel.tap(R.id.btn_send_email_yzm)
        assertToast(R.string.send_success)
        val code = backend.lastCode("dan@example.com")
        panel.type(R.id.edt_email_yzm, if (code == "123456") "654321" else "123456")
        panel.tap(R.id.btn_email_next)
        setPassword(login, "newpass2")
        waitUntil("refusal") { ShadowToast.getTextOfLatestToast() == "verification code is wrong or expired" }
        assertEquals(true, tryLogin("dan@example.com", "oldpass1")?.success)

        panel.type(R.id.edt_email_yzm, code)
        setPassword(login, "newpass2")
        assertToast(R.string.resetsuc)
        assertEquals(false, tryLogin("dan@example.com", "oldpass1")?.success)
        // The reset puts the address in the account field; the new password signs in.
        assertEquals("dan@example.com", login.findViewById<TextView>(R.id.edt_user).text.toString())
        type(login, R.id.edt_paw, "newpass2")
        click(login, R.id.ck_agree_service)
        click(login, R.id.btn_login)
        follow(MainActivity::class.java)
        assertEquals(backend.userId("dan@example.com"), app.getCommShared().getCurrentUserId())
    }
}
