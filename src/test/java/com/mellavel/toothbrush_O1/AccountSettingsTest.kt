/*
 * Tests binding and unbinding third-party accounts, and deleting the account, both reached from
 * account safety after registering and signing in. Binding state is read from each provider's
 * status label and compared with the acc_binded and acc_unbind strings, so the checks follow what
 * the screen shows. Unbinding goes through UnBindActivity, and deletion through a confirm dialog
 * whose btn_left and btn_right choose no and yes. Each step is checked against the backend
 * afterwards.
 */
package com.mellavel.toothbrush_O1

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountSettingsTest : AppTestBase() {

    /**
     * Returns the current label of the given status TextView on the third-party screen.
     */
    private fun state(third: AccSafeSetThirdActivity, id: Int) = third.findViewById<TextView>(id).text.toString()

    /** A9: bind Google and WeChat through ShareSDK, back out of one unbind, then unbind Google. */
    @Test
    fun bindAndUnbindThirdPartyAccounts() {
        register("tina@example.com", "secret1")
        val safety = openAccountSafety(login("tina@example.com", "secret1"))
        click(safety, R.id.btn_third_acc)
        val third = follow(AccSafeSetThirdActivity::class.java)
        val bound = app.getString(R.string.acc_binded)
        val unbound = app.getString(R.string.acc_unbind)
        assertEquals(unbound, state(third, R.id.txt_bindst_gg))

        click(third, R.id.btn_bind_google)
        // Clicking an unbound provider binds it at once. The label changes only after the bind
        // reply, so the test waits for it.
        waitUntil("google bound") { state(third, R.id.txt_bindst_gg) == bound }
        assertToast(R.string.bind_suc)
        click(third, R.id.btn_bindweixin)
        waitUntil("wechat bound") { state(third, R.id.txt_bindst_wx) == bound }
        // Facebook was never touched and stays unbound.
        assertEquals(unbound, state(third, R.id.txt_bindst_fb))

        // Backing out of the unbind screen leaves Google bound.
        click(third, R.id.btn_bind_google)
        // Clicking a provider that is already bound opens the unbind screen, which names the
        // provider as google.
        var unbind = follow(UnBindActivity::class.java)
        assertEquals("google", unbind.findViewById<TextView>(R.id.txt_type).text.toString())
        click(unbind, R.id.btn_back2)
        // btn_back2 leaves without unbinding; returnResult passes that activity's result back to
        // the third-party screen.
        returnResult(unbind, third)
        assertEquals(bound, state(third, R.id.txt_bindst_gg))

        click(third, R.id.btn_bind_google)
        unbind = follow(UnBindActivity::class.java)
        click(unbind, R.id.btn_unbind)
        // The unbind screen finishes itself only after the server call completes, so its finishing
        // marks the unbind as done.
        waitUntil("unbind done") { unbind.isFinishing }
        returnResult(unbind, third)
        assertEquals(unbound, state(third, R.id.txt_bindst_gg))

        // The list the server keeps, read again through /third/list.
        click(safety, R.id.btn_third_acc)
        // A newly opened screen starts from the server's list, so these checks prove the server
        // state, not just the old screen's labels.
        val again = follow(AccSafeSetThirdActivity::class.java)
        assertEquals(bound, state(again, R.id.txt_bindst_wx))
        assertEquals(unbound, state(again, R.id.txt_bindst_gg))
    }

    /** A10: "no" keeps the account; "yes" deletes it, and the app ends on the login screen. */
    @Test
    fun deleteAccountReturnsToLogin() {
        register("dave@example.com", "secret1")
        val main = login("dave@example.com", "secret1")
        val safety = openAccountSafety(main)

        click(safety, R.id.btn_destroy_account)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_left).performClick()
        // btn_left cancels, leaving the account on the server and the user signed in.
        assertNotNull(backend.userId("dave@example.com"))
        assertTrue(app.isUserLogin())

        click(safety, R.id.btn_destroy_account)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_right).performClick()
        // btn_right confirms and opens the deleted-account screen, by which point the server holds
        // no user for the address and the app is signed out.
        val destroyed = follow(AccSafeDestroyActivity::class.java)
        assertNull(backend.userId("dave@example.com"))
        assertFalse(app.isUserLogin())

        click(destroyed, R.id.return_login)
        followSingleTask(main)
        val loginScreen = follow(LoginActivity::class.java)
        type(loginScreen, R.id.edt_user, "dave@example.com")
        type(loginScreen, R.id.edt_paw, "secret1")
        click(loginScreen, R.id.ck_agree_service)
        // Clears earlier toasts so that the wait below only sees the reply to this attempt. Any
        // toast counts as the refusal.
        ShadowToast.reset()
        click(loginScreen, R.id.btn_login)
        waitUntil("login refused") { ShadowToast.getTextOfLatestToast() != null }
        assertFalse(app.isUserLogin())
    }
}
