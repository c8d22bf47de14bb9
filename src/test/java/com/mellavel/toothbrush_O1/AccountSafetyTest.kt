/*
 * Drives the account-safety screens end to end against the test backend. Each test registers and
 * signs in through the base class, opens account safety from Main, then types into and clicks the
 * real views. Afterwards it checks both the server's record (serverUser, backend.userId) and what
 * the screens show. Screens are chained with follow, and followSingleTask(main) is called where a
 * flow ends back on the same Main instance. Verification codes are read from backend.lastCode
 * under the address or number the code was sent to.
 */
package com.mellavel.toothbrush_O1

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountSafetyTest : AppTestBase() {

    /**
     * Polls, with 5000 as waitUntil's limit, until the latest toast's text equals text exactly. It
     * exists for messages that come from a view, such as a hint, rather than from a string
     * resource.
     */
    private fun waitToast(text: String) = waitUntil("toast \"$text\"", 5000) { ShadowToast.getTextOfLatestToast() == text }

    /** A6: the email row leads to the change screen (code sent to the new address); so does the switch screen. */
    @Test
    fun changeEmail() {
        register("ann@example.com", "secret1")
        val main = login("ann@example.com", "secret1")
        click(openAccountSafety(main), R.id.btn_setting_ch_email)
        val current = follow(AccSafeSetEmailActivity::class.java)
        assertEquals("ann@example.com", text(current, R.id.txt_email))
        click(current, R.id.btn_ch_email)
        val change = follow(AccSafeSetEmailChActivity::class.java)
        type(change, R.id.edt_email, "ann@example.org")
        click(change, R.id.btn_send_emial_yzm)
        assertToast(R.string.send_success)
        // Submitting without the code is refused with the code field's hint.
        click(change, R.id.btn_submit)
        // The refusal's toast text is the code field's hint, so the expected text is read from
        // that view.
        waitToast(change.findViewById<TextView>(R.id.edt_yzm).hint.toString())
        type(change, R.id.edt_yzm, backend.lastCode("ann@example.org"))
        click(change, R.id.btn_submit)
        // After the change, the server user is the one keyed by the new address. The old address
        // no longer maps to any user, and Main's account label shows the new address.
        followSingleTask(main)
        assertEquals(backend.userId("ann@example.org"), serverUser().id)
        assertNull(backend.userId("ann@example.com"))
        assertEquals("ann@example.org", text(main, R.id.txt_acc))

        click(openAccountSafety(main), R.id.btn_acc_switcch)
        click(follow(AccSafeSetSwitchActivity::class.java), R.id.btn_ch_email)
        val again = follow(AccSafeSetEmailChActivity::class.java)
        // The switch screen leads to the same change screen, whose heading is cur_email formatted
        // with the now-current address.
        assertEquals(app.getString(R.string.cur_email, "ann@example.org"), text(again, R.id.txt_cur_email))
    }

    /** A7: add a phone with a picked country code, then change it (code sent to the current number). */
    @Test
    fun addThenChangePhone() {
        register("ann@example.com", "secret1")
        val main = login("ann@example.com", "secret1")
        click(openAccountSafety(main), R.id.btn_setting_ch_mobile)
        val add = follow(AccSafeAddMobileActivity::class.java)
        click(add, R.id.btn_selectcountrycode)
        val picker = follow(SelectCountryCodeActivity::class.java)
        val list = picker.findViewById<RecyclerView>(R.id.recycler)
        // Waits until the RecyclerView has bound a holder at position 1, since the rows are not
        // there right after the picker opens.
        waitUntil("country rows") { list.findViewHolderForAdapterPosition(1) != null }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(picker.isFinishing)
        // Tapping the row finishes the picker; returnResult hands its result to the add screen,
        // which should then show Hongkong+852 for that row.
        returnResult(picker, add)
        assertEquals("Hongkong+852", text(add, R.id.txt_countrycode))
        // Asking for a code with no number is refused.
        click(add, R.id.btn_send_phone_yzm)
        assertToast(R.string.p_input_mobile_code)
        type(add, R.id.edt_phone, "51234567")
        click(add, R.id.btn_send_phone_yzm)
        assertToast(R.string.send_success)
        type(add, R.id.edt_yzm, backend.lastCode("51234567"))
        click(add, R.id.btn_submit)
        followSingleTask(main)
        var user = serverUser()
        assertEquals("51234567", user.mobileNum)
        // The server keeps the number and its area separately, with the area stored without the
        // plus sign.
        assertEquals("852", user.mobileArea)

        click(openAccountSafety(main), R.id.btn_setting_ch_mobile)
        val current = follow(AccSafeSetMobileActivity::class.java)
        assertEquals("51234567", text(current, R.id.txt_youphone))
        click(current, R.id.btn_ch_mobile)
        val change = follow(AccSafeSetMobileChActivity::class.java)
        type(change, R.id.edt_phone, "13800138000")
        click(change, R.id.btn_send_phone_yzm)
        assertToast(R.string.send_success)
        // Changing a number needs a code sent to the current number, 51234567, not to the new one.
        type(change, R.id.edt_yzm, backend.lastCode("51234567"))
        click(change, R.id.btn_submit)
        followSingleTask(main)
        user = serverUser()
        assertEquals("13800138000", user.mobileNum)
        // No country code was picked on the change screen, and the stored area comes out as 86.
        assertEquals("86", user.mobileArea)
        // The old number no longer maps to any user.
        assertNull(backend.userId("51234567"))
    }

    /** A8: change the password, which signs the user out; the new one then signs in. */
    @Test
    fun changePasswordThenLogOut() {
        register("ann@example.com", "secret1")
        val main = login("ann@example.com", "secret1")
        click(openAccountSafety(main), R.id.btn_respaw)
        val screen = follow(AccSafeSetResPawActivity::class.java)
        type(screen, R.id.edit_oldPaw, "secret1")
        type(screen, R.id.edt_newpaw, "abc")
        type(screen, R.id.edt_newpawconfirm, "abc")
        click(screen, R.id.btn_register_next)
        // A three-letter password is refused with the password-rule message, and nothing is sent.
        assertToast(R.string.p_in_seting_pwd_dec)
        type(screen, R.id.edt_newpaw, "better22")
        type(screen, R.id.edt_newpawconfirm, "better22")
        click(screen, R.id.btn_register_next)
        // The success toast asks the user to sign in again. The flow returns to Main, which then
        // opens Login with the user signed out.
        assertToast(R.string.modfysuc_relogin)
        followSingleTask(main)
        follow(LoginActivity::class.java)
        assertFalse(app.isUserLogin())

        login("ann@example.com", "better22")
        assertTrue(app.isUserLogin())
    }
}
