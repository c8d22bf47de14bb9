/*
 * Two Robolectric flows built from AppTestBase helpers: launch an activity, follow the activity it
 * starts, click views, then hand a finished screen's result back to the screen that opened it with
 * returnResult. FirstRunTest runs as a fresh install. It walks the agreement dialog on the splash
 * screen, then region selection and the region list, and ends on login. The state it checks lives
 * in app.getCommShared(). StartTest registers and signs in first, then checks that a launch opens
 * MainActivity and that each of its three tabs shows a fragment.
 */
package com.mellavel.toothbrush_O1

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FirstRunTest : AppTestBase() {
    override val freshInstall = true

    /** S1: agreement, region choice from code.dat, then login. */
    @Test
    fun firstRunWalksAgreementRegionAndLogin() {
        val launch = launch(LaunchActivity::class.java)
        val splash = follow(SplashActivity::class.java)
        // The latest dialog is the agreement. Confirming it finishes the splash screen and clears
        // the first-login flag.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_confirm).performClick()
        assertTrue(splash.isFinishing)
        assertFalse(app.getCommShared().isFirstLogin())
        // Only once the splash result reaches the launch screen does it go on to region selection.
        returnResult(splash, launch)

        val selected = follow(RegionSelectedActivity::class.java)
        click(selected, R.id.next)
        assertToast(R.string.select_region_first)
        click(selected, R.id.choose_region)
        val list = follow(RegionListActivity::class.java)
        assertEquals(6, list.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount)
        // No row is tapped before next, yet the domain assertion below shows that a region still
        // ends up stored.
        click(list, R.id.next)
        returnResult(list, selected)
        click(selected, R.id.next)
        assertEquals("localhost:8099", app.getCommShared().getRegionItem()!!.domain)
        returnResult(selected, launch)
        follow(LoginActivity::class.java)
    }
}

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTestBase() {

    /** S1: once signed in, the launcher opens MainActivity with its three tabs. */
    @Test
    fun signedInStartOpensTheThreeTabs() {
        register("ann@example.com", "secret1")
        // Finishing the screen login returns leaves the launch below to open MainActivity on its
        // own.
        login("ann@example.com", "secret1").finish()
        launch(LaunchActivity::class.java)
        val main = follow(MainActivity::class.java)
        for (tab in listOf(R.id.tab_home, R.id.tab_device, R.id.tab_user)) {
            click(main, tab)
            // A tab that has been clicked is disabled, so the selected tab cannot be clicked
            // again.
            assertFalse(main.findViewById<View>(tab).isEnabled)
            assertNotNull(main.supportFragmentManager.findFragmentById(R.id.fragment))
        }
    }
}
