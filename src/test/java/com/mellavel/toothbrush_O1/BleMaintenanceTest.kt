package com.mellavel.toothbrush_O1

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.contrarywind.view.WheelView
import com.mellavel.toothbrush_O1.fragments.MainFragment
import com.mellavel.toothbrush_O1.services.BLeService
import com.mellavel.toothbrush_O1.services.presenter.BleCommond.MSG
import com.mellavel.toothbrush_O1.ui.fragment.MainEmptyFragment
import com.mellavel.toothbrush_O1.widgets.PdfViewerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL

/** D10 reset / delete, D11 manual page and PDF, D12 buy: from the O1 page's More screen and the empty device tab. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPdfProcessor::class])
class BleMaintenanceTest : AppTestBase() {
    private val o1 = "PK2401001CC0001"

    /** Signs in with [brush] bound as "Kitchen", opens the device tab's O1 page and its More screen. */
    private fun moreScreen(account: String, brush: FakeBrush): MorSettingActivity {
        grantBluetooth()
        register(account, "secret1")
        signedInAs(account, "secret1") { bindDevice(o1, brush.mac, "Kitchen") }
        val main = login(account, "secret1")
        click(main, R.id.tab_device)
        val page = brushPage(main) { it.view?.findViewById<TextView>(R.id.tvDeviceName)?.text?.contains("Kitchen") == true }
        waitUntil("brush connected") { brush.connected && BLeService.isConnected() }
        page.requireView().findViewById<View>(R.id.btn_more).performClick()
        return follow(MorSettingActivity::class.java)
    }

    /** Clicks button [id] of the dialog now showing. */
    private fun answer(id: Int): Dialog {
        waitUntil("dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(id).performClick()
        return dialog
    }

    /** The browser link the app opened last. */
    private fun viewed(): String {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        return intent.dataString!!
    }

    /** D10: restore factory settings over BLE (refused while the brush is out of reach), then delete the device. */
    @Test
    fun resetToFactoryThenDelete() {
        val brush = FakeBrush(o1, "C0:4E:30:00:00:10").apply {
            settings = FakeBrush.Settings(mode = 2, brushTime = 150, hand = 2, theme = 3)
            chargeLight = FakeBrush.ChargeLight(opened = 1, light = 2, delayMins = 30, delayHour = 7)
        }
        val more = moreScreen("reset@example.com", brush)
        moreRow(more, R.string.device_reset_factory_or_delete)
        val reset = follow(ResetFactoryActivity::class.java)

        // The brush is out of reach: the reset is confirmed but refused, nothing reaches the brush.
        brush.on = false
        waitUntil("link dropped") { !BLeService.isConnected() }
        click(reset, R.id.reset_device)
        answer(R.id.btn_right)
        assertToast(R.string.p_conn_brush)
        assertTrue(brush.frames.none { it.msgId == MSG.SET_RECOVER.v })
        assertEquals(FakeBrush.Settings(mode = 2, brushTime = 150, hand = 2, theme = 3), brush.settings)

        brush.on = true
        click(reset, R.id.reset_device)
        answer(R.id.btn_right)
        assertToast(R.string.settingcomplete)
        assertEquals(listOf(listOf<Byte>(1)), brush.frames.filter { it.msgId == MSG.SET_RECOVER.v }.map { it.payload.toList() })
        assertEquals(FakeBrush.Settings(), brush.settings)
        assertEquals(FakeBrush.ChargeLight(), brush.chargeLight)

        // Delete: the notice, then the confirmation; the binding is gone and the app returns home.
        click(reset, R.id.delete_device)
        answer(R.id.btn_right)
        answer(R.id.btn_right)
        waitUntil("device deleted") { reset.isFinishing }
        assertEquals(emptyMap<String, String>(), backend.relations(backend.userId("reset@example.com")))
        returnResult(reset, more)
        val home = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        assertTrue(home.getBooleanExtra("flag_refresh_home", false))
        assertTrue(more.isFinishing)
    }

    /** D11: the product page link, then the manual PDF downloaded and shown; a vanished copy is fetched again. */
    @Test
    fun manualPageAndPdf() {
        val more = moreScreen("manual@example.com", FakeBrush(o1, "C0:4E:30:00:00:11"))
        moreRow(more, R.string.tab_dev_more_s_item8)
        val page = shadowOf(app).nextStartedActivity
        assertEquals(ShowHtmlActivity::class.java.name, page.component!!.className)
        assertEquals("https://www.brushvendor.example/en/html/o1.html", page.getStringExtra(ShowHtmlActivity.EXTRA_URL))

        moreRow(more, R.string.tab_dev_more_s_item9)
        var viewer = follow(PdfViewerActivity::class.java)
        val file = File(viewer.intent.getStringExtra("flag_data")!!)
        val served = URL(backend.baseUrl() + "/evo/files/manual/readmeC-${app.getLanguageTypeText()}.pdf").readBytes()
        assertTrue(file.readBytes().contentEquals(served))
        assertEquals(app.getString(R.string.tab_dev_more_s_item9), viewer.findViewById<TextView>(R.id.txt_title).text.toString())
        assertEquals(1, shownPages(viewer).size)
        assertEquals(842f / 595f, shownPages(viewer)[0].let { it.height.toFloat() / it.width }, 0.01f)
        assertFalse(viewer.isFinishing)
        close(viewer)

        // The saved copy is gone (storage cleared): the viewer says so and finishes; the next tap downloads it again.
        file.delete()
        moreRow(more, R.string.tab_dev_more_s_item9)
        viewer = follow(PdfViewerActivity::class.java)
        assertToast(R.string.deal_fail_tryagain)
        assertTrue(viewer.isFinishing)
        close(viewer)
        moreRow(more, R.string.tab_dev_more_s_item9)
        viewer = follow(PdfViewerActivity::class.java)
        assertTrue(file.readBytes().contentEquals(served))
        assertEquals(1, shownPages(viewer).size)
    }

    /** The page images the manual viewer shows. */
    private fun shownPages(viewer: PdfViewerActivity): List<Bitmap> {
        val pages = viewer.findViewById<RecyclerView>(R.id.rv_pages)
        waitUntil("pages laid out") { pages.childCount > 0 || pages.adapter?.itemCount == 0 }
        return (0 until pages.childCount).map { ((pages.getChildAt(it) as ImageView).drawable as BitmapDrawable).bitmap }
    }

    /** D12: the shops of the buy screen, from the empty device tab and from the home tab's add-device screen. */
    @Test
    fun buyLinks() {
        register("buy@example.com", "secret1")
        val main = login("buy@example.com", "secret1")
        click(main, R.id.tab_device)
        devicePage<MainEmptyFragment>(main).requireView().findViewById<View>(R.id.tvBuy).performClick()
        val buy = follow(BuyDeviceActivity::class.java)
        click(buy, R.id.region_china_jd)
        assertEquals("https://mall.jd.com/index-1000375709.html?from=pc", viewed())

        // The region wheel turned to the US but cancelled: still the Chinese shops.
        click(buy, R.id.region_choose)
        var wheel = answerWheel(2, com.mellavel.toothbrush2.R.id.dialog_cancel)
        assertFalse(wheel.isShowing)
        assertEquals(View.VISIBLE, buy.findViewById<View>(R.id.region_china).visibility)
        assertEquals(View.GONE, buy.findViewById<View>(R.id.region_us).visibility)
        click(buy, R.id.region_choose)
        wheel = answerWheel(2, com.mellavel.toothbrush2.R.id.dialog_confirm)
        assertFalse(wheel.isShowing)
        assertEquals(app.getString(R.string.region_us), buy.findViewById<TextView>(R.id.region_choose).text.toString())
        assertEquals(View.GONE, buy.findViewById<View>(R.id.region_china).visibility)
        assertEquals(View.VISIBLE, buy.findViewById<View>(R.id.region_us).visibility)
        click(buy, R.id.region_us_item)
        assertTrue(viewed().startsWith("https://www.amazon.com/stores/brand/page/"))
        close(buy)

        // The home tab, with no device, offers the add-device screen, which links to the same shops.
        click(main, R.id.tab_home)
        val home = main.supportFragmentManager.fragments.first { it is MainFragment } as MainFragment
        val add = home.requireView().findViewById<View>(R.id.lay_empty_adddev)
        waitUntil("home empty") { add.visibility == View.VISIBLE }
        add.performClick()
        val adding = follow(AddDeviceActivity::class.java)
        click(adding, R.id.txt_buy)
        val buy2 = follow(BuyDeviceActivity::class.java)
        click(buy2, R.id.region_china_tm)
        assertEquals("https://shop.brand.example/shop/view_shop.htm?spm=a220m", viewed())
    }

    /** Turns the region wheel now showing to [position] and presses [button]. */
    private fun answerWheel(position: Int, button: Int): Dialog {
        waitUntil("region wheel") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<WheelView>(R.id.region_list).currentItem = position
        dialog.findViewById<View>(button).performClick()
        return dialog
    }
}
