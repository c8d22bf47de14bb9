package com.mellavel.toothbrush_O1

import android.view.View
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LogoutTest : AppTestBase() {

    /** S2: the logout button, then an expired session (code 101), each end on the login screen. */
    @Test
    fun logoutAndExpiredSessionReturnToLogin() {
        register("bob@example.com", "secret1")
        var main = login("bob@example.com", "secret1")
        click(openAccountSafety(main), R.id.btn_logout)
        followSingleTask(main)
        val loginScreen = follow(LoginActivity::class.java)
        assertFalse(app.isUserLogin())
        assertTrue(main.isFinishing)
        // A wrong password keeps the user signed out on the login screen.
        type(loginScreen, R.id.edt_user, "bob@example.com")
        type(loginScreen, R.id.edt_paw, "wrong-one")
        click(loginScreen, R.id.ck_agree_service)
        click(loginScreen, R.id.btn_login)
        waitUntil("login refused") { ShadowToast.getTextOfLatestToast() != null }
        assertFalse(app.isUserLogin())

        main = login("bob@example.com", "secret1")
        assertTrue(app.isUserLogin())
        backend.expireTokens(backend.userId("bob@example.com"))
        // Any request now answers 101; the account screens ask for the user's info.
        click(main, R.id.tab_user)
        main.findViewById<View>(R.id.ac_info).performClick()
        followSingleTask(main)
        follow(LoginActivity::class.java)
        assertFalse(app.isUserLogin())
    }
}
