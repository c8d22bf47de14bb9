package com.mellavel.toothbrush_O1

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.client.android.Intents
import com.mellavel.toothbrush_O1.adapter.HomeListAdapter
import com.mellavel.toothbrush_O1.datas.App
import com.mellavel.toothbrush_O1.fragments.MainFragment
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.LoginResult
import com.mellavel.toothbrush_O1.presenter.UserPresenter
import com.mellavel.toothbrush_O1.services.DeviceService
import com.mellavel.toothbrush_O1.utils.DataUtils
import com.mellavel.toothbrush_O1.utils.OrmShared
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeDeviceTest : AppTestBase() {

    private val o1 = "PL2024001CC0001"   // index 9 'C': an O1 Bluetooth brush
    private val o2 = "PL2024002EB0002"   // index 9 'E': an O2 WiFi brush
    private val o1b = "PL2024001CC0003"  // a second O1

    private fun cardTypes(home: MainFragment): List<Int> =
        (home.requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter as HomeListAdapter).list.map { it.getType() }

    private fun openMenuItem(main: MainActivity, id: Int) {
        click(main, R.id.btn_menu)
        home(main).getMenuPop()!!.contentView.findViewById<View>(id).performClick()
    }

    /** Clicks button [index] (0 left, 1 right) of the TDialog now showing; returns that dialog. */
    private fun answerDialog(index: Int): Dialog {
        waitUntil("dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(if (index == 0) R.id.btn_left else R.id.btn_right).performClick()
        return dialog
    }

    /** Registers [account] and runs [setup] under its token, as the app would when signed in. */
    private fun asUser(account: String, setup: () -> Unit) {
        register(account, "secret1")
        var user: LoginResult? = null
        UserPresenter().login(account, "secret1", object : ResultCallBack<BaseNetResponseData<LoginResult>>() {
            override fun call(code: Int, result: BaseNetResponseData<LoginResult>?) { user = result?.data }
        })
        waitUntil("login of $account") { user != null }
        DataUtils.saveUserData(account, user!!.toJsonString())
        setup()
        DataUtils.removeUserData()
    }

    /** H8: card settings kept per device, period health switched on and its page, device deleted. */
    @Test
    fun cardSettingsPeriodHealthAndDelete() {
        asUser("cards@example.com") {
            bindDevice(o1, "AA:BB:CC:DD:EE:01", "Kitchen")
            uploadRecords(o1, listOf(record(System.currentTimeMillis() - 3600_000L, 120, 90.0, 150.0)))
        }
        val main = login("cards@example.com", "secret1")
        val home = home(main)
        waitUntil("cards") { cardTypes(home) == listOf(0, 1, 2, 3, 4, 5) }

        // Switch off the coverage and duration cards of this brush.
        openMenuItem(main, R.id.btn_sharedata)
        var settings = follow(DataShowActivity::class.java)
        val rows = settings.findViewById<RecyclerView>(R.id.recycler)
        assertEquals(5, rows.adapter!!.itemCount)   // an O1 also has the brush-head card
        rows.getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()   // the list is laid out again before the next tap
        rows.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val cfg = OrmShared(app).getShowDataConfig(o1)!!
        assertFalse(cfg.coverArea)
        assertFalse(cfg.brushDuration)
        assertTrue(cfg.brushInterval && cfg.brushStrength && cfg.brushHeadLeftTime)
        assertFalse(rows.getChildAt(0).findViewById<CheckBox>(R.id.ck_item).isChecked)
        assertTrue(rows.getChildAt(2).findViewById<CheckBox>(R.id.ck_item).isChecked)
        settings.finish()
        waitUntil("cards rebuilt") { cardTypes(home) == listOf(0, 3, 4, 5) }

        // Period health: agree in the dialog; the switch is stored and the page opens.
        openMenuItem(main, R.id.btn_sharedata)
        settings = follow(DataShowActivity::class.java)
        click(settings, R.id.tv_start_women_health)
        answerDialog(1)
        val page = follow(ShowHtmlActivity::class.java)
        val url = page.intent.getStringExtra(ShowHtmlActivity.EXTRA_URL)!!
        assertTrue(url, url.startsWith("http://localhost:${backend.port()}/dayima/index.html#/?token="))
        assertTrue(url, url.contains("snCode=$o1"))
        var dym: String? = null
        DeviceService().getDymStatus(o1, object : ResultCallBack<String>() {
            override fun call(code: Int, result: String?) { dym = result }
        })
        waitUntil("dym status") { dym != null }
        assertEquals("2", dym)
        assertEquals("2", OrmShared(app).getShowDataConfig(o1)!!.periodHealthStatus)

        // Delete: cancelling keeps the brush; confirming unbinds it and returns home.
        val userId = backend.userId("cards@example.com")
        click(settings, R.id.delete_device)
        val asked = answerDialog(0)
        // No progress dialog followed: nothing was sent.
        assertSame(asked, ShadowDialog.getLatestDialog())
        assertFalse(asked.isShowing)
        assertEquals(mapOf(o1 to "local"), backend.relations(userId))
        click(settings, R.id.delete_device)
        answerDialog(1)
        followSingleTask(main)
        assertTrue(settings.isFinishing)
        assertTrue(backend.relations(userId).isEmpty())
        waitUntil("empty home") { home.requireView().findViewById<View>(R.id.lay_empty_adddev).visibility == View.VISIBLE }
    }

    /** H12: a shared brush bound from a scanned QR code, then another from a link. */
    @Test
    fun bindSharedDevicesFromScanAndLink() {
        asUser("owner@example.com") {
            bindDevice(o1, "AA:BB:CC:DD:EE:01", "Kitchen")
            bindDevice(o2, "AA:BB:CC:DD:EE:02", "Bathroom")
            bindDevice(o1b, "AA:BB:CC:DD:EE:03", "Hall")
        }
        register("friend@example.com", "secret1")
        val main = login("friend@example.com", "secret1")
        val friend = backend.userId("friend@example.com")
        val home = home(main)

        fun scan(contents: String) {
            openMenuItem(main, R.id.btn_scan)
            val capture = follow(AppCaptureActivity::class.java)
            assertNotNull(capture.findViewById(R.id.zxing_barcode_scanner))
            capture.setResult(Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, contents))
            capture.finish()
            // MainActivity also asked for permissions; the scanner's request is the one answered.
            val request = generateSequence { shadowOf(main).nextStartedActivityForResult }
                .first { it.intent.component?.className == AppCaptureActivity::class.java.name }
            shadowOf(main).receiveResult(request.intent, shadowOf(capture).resultCode, shadowOf(capture).resultIntent)
        }
        // A QR code without the brush's mac binds nothing: no progress dialog, no request.
        val lastDialog = ShadowDialog.getLatestDialog()
        scan("https://www.brush-vendor.example/download/down.html?sn=$o1&nick=Kitchen")
        assertSame(lastDialog, ShadowDialog.getLatestDialog())
        assertTrue(backend.relations(friend).isEmpty())
        assertEquals(View.VISIBLE, home.requireView().findViewById<View>(R.id.lay_empty_adddev).visibility)

        scan(App.getShareUrl("AA:BB:CC:DD:EE:01", o1, "Kitchen"))
        assertToast(R.string.bind_suc)
        assertEquals(mapOf(o1 to "share"), backend.relations(friend))
        waitUntil("shared cards") { home.requireView().findViewById<TextView>(R.id.txt_devname).text == "Kitchen" }
        assertEquals(View.VISIBLE, home.requireView().findViewById<View>(R.id.btn_switch).visibility)

        // A share link handed to the app while the device tab is open opens the home, as a tap on
        // it does, and binds that brush too; the device tab can be tapped again.
        click(main, R.id.tab_device)
        app.startActivity(Intent(app, MainActivity::class.java)
            .putExtra("url", App.getShareUrl("AA:BB:CC:DD:EE:02", o2, "Bathroom"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        followSingleTask(main)
        waitUntil("second share") { backend.relations(friend).size == 2 }
        assertEquals(mapOf(o1 to "share", o2 to "share"), backend.relations(friend))
        waitUntil("linked brush shown") { home(main).requireView().findViewById<TextView>(R.id.txt_devname).text == "Bathroom" }
        assertTrue(main.findViewById<View>(R.id.tab_device).isEnabled)
        assertFalse(main.findViewById<View>(R.id.tab_home).isEnabled)

        // Leaving the home before the binding's reply (the tab switch runs first, as on a phone,
        // where a reply takes longer than a frame): the brush is bound all the same.
        scan(App.getShareUrl("AA:BB:CC:DD:EE:03", o1b, "Hall"))
        main.findViewById<View>(R.id.tab_user).performClick()
        main.supportFragmentManager.executePendingTransactions()
        waitUntil("third share") { backend.relations(friend).size == 3 }
        waitUntil("progress closed") { ShadowDialog.getLatestDialog()?.isShowing != true }
        click(main, R.id.tab_home)
        waitUntil("switch shown") { home(main).view?.findViewById<View>(R.id.btn_switch)?.visibility == View.VISIBLE }
    }
}
