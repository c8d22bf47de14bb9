package com.mellavel.toothbrush_O1

import android.content.ComponentName
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.mellavel.toothbrush_O1.download.AppDownloadService
import com.mellavel.toothbrush_O1.pojo.ModeClean
import com.mellavel.toothbrush_O1.services.presenter.BleCommond.MSG
import com.mellavel.toothbrush_O1.ui.fragment.MainDeviceO1Fragment
import com.mellavel.toothbrush_O1.widgets.TDialog
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL

/** The O1 page (D4) and the BLE firmware update it leads to (D5). */
@RunWith(RobolectricTestRunner::class)
class BleDevicePageTest : AppTestBase() {
    private val sn = "PK2401001CC0007"

    /** Signs up, binds [brush] and opens the device tab at its page. */
    private fun o1Page(account: String, brush: FakeBrush): MainDeviceO1Fragment {
        grantBluetooth()
        register(account, "secret1")
        signedInAs(account, "secret1") { bindDevice(sn, brush.mac, "Hall") }
        val main = login(account, "secret1")
        click(main, R.id.tab_device)
        return brushPage(main) as MainDeviceO1Fragment
    }

    private fun Fragment.view(id: Int): View = requireView().findViewById(id)

    /** The page's bottom dialog [tag], once shown with its rows laid out. */
    private fun MainDeviceO1Fragment.dialog(tag: String, list: Int): Pair<DialogFragment, RecyclerView> {
        var dialog: DialogFragment? = null
        waitUntil("dialog $tag") {
            dialog = childFragmentManager.findFragmentByTag(tag) as DialogFragment?
            (dialog?.view?.findViewById<RecyclerView>(list)?.childCount ?: 0) > 0
        }
        return dialog!! to dialog!!.requireView().findViewById(list)
    }

    /** Taps row [i] of [rows], scrolled into view. */
    private fun tapRow(rows: RecyclerView, i: Int) {
        rows.scrollToPosition(i)
        waitUntil("row $i") { rows.findViewHolderForAdapterPosition(i) != null }
        rows.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
    }

    private fun connected(page: MainDeviceO1Fragment) = waitUntil("connected") {
        (page.view(R.id.blue_tooth_connect_state) as TextView).text == app.getString(R.string.connected)
    }

    /** D4: reconnect (a failed try first), clean mode, theme and charge light on the brush, firmware red dot -> update page. */
    @Test
    fun o1PageSettingsAndFirmwareDot() {
        backend.setFirmware("C", "1.3.0", "Smoother mode switching.")
        val brush = FakeBrush(sn, "C0:4E:30:00:00:21").apply {
            on = false
            firmware = "1.2.0"
            chargeLight = FakeBrush.ChargeLight(opened = 1, light = 40)
        }
        val page = o1Page("page@example.com", brush)
        val reconnect = page.view(R.id.tvReconnect)
        waitUntil("connect given up") { reconnect.visibility == View.VISIBLE }

        // Reconnect while the brush is still off: the try fails and the button comes back.
        reconnect.performClick()
        assertToast(R.string.connect_fail)
        waitUntil("reconnect offered again") { reconnect.visibility == View.VISIBLE }
        brush.on = true
        reconnect.performClick()
        connected(page)
        waitUntil("firmware red dot") { page.view(R.id.ivUpdateDot).visibility == View.VISIBLE }

        // Clean mode: whitening.
        page.view(R.id.cdMode).performClick()
        var (dialog, rows) = page.dialog("O1Clean", R.id.rvCleanModeList)
        tapRow(rows, 2)
        dialog.requireView().findViewById<View>(R.id.tvSubmit).performClick()
        assertToast(R.string.settingcomplete)
        assertEquals(ModeClean.WHITE.cmdId, brush.settings.mode)

        // Theme: the fifth picture, theme 5; the mode just set is kept.
        page.view(R.id.cdTheme).performClick()
        page.dialog("O1Theme", R.id.rvThemeList).let { (d, r) -> dialog = d; rows = r }
        tapRow(rows, 4)
        dialog.requireView().findViewById<View>(R.id.tvSubmit).performClick()
        waitUntil("theme written") { brush.settings.theme == 5 }
        assertEquals(ModeClean.WHITE.cmdId, brush.settings.mode)

        // Charge light: from steady to breathing, brightness kept.
        page.view(R.id.cdChargeLight).performClick()
        waitUntil("light dialog") { (page.childFragmentManager.findFragmentByTag("O1Light") as DialogFragment?)?.view != null }
        val light = (page.childFragmentManager.findFragmentByTag("O1Light") as DialogFragment).requireView()
        light.findViewById<View>(R.id.cbBreathLight).performClick()
        light.findViewById<View>(R.id.tvSubmit).performClick()
        waitUntil("light written") { brush.chargeLight.opened == 2 }
        assertEquals(40, brush.chargeLight.light)

        // The version (with its red dot) opens the firmware update for this brush.
        page.view(R.id.tvVersion).performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(FirmwareUpdateActivity::class.java.name, intent.component!!.className)
        assertEquals(listOf(sn, "1.2.0"), listOf(intent.getStringExtra("flag_sn"), intent.getStringExtra("flag_version")))
    }

    /** D5: the red dot's update: check, download from the server, 0x2C / 0x2E (one packet refused, sent again) / 0x30. */
    @Test
    fun bleFirmwareUpdate() {
        // Android binds the download service; Robolectric needs its binder handed over.
        val service = Robolectric.buildService(AppDownloadService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AppDownloadService::class.java), service.onBind(null))
        backend.setFirmware("C", "1.4.0", "Quieter motor.\n\nLonger battery life.")
        val brush = FakeBrush(sn, "C0:4E:30:00:00:22").apply { firmware = "1.2.0"; refusePackets = 1 }
        val page = o1Page("fw@example.com", brush)
        connected(page)
        waitUntil("firmware red dot") { page.view(R.id.ivUpdateDot).visibility == View.VISIBLE }
        page.view(R.id.tvVersion).performClick()
        val update = follow(FirmwareUpdateActivity::class.java)
        waitUntil("new version shown") { update.findViewById<View>(R.id.update_group).visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.version_placeholder, "1.4.0"), update.findViewById<TextView>(R.id.version_tv_new).text.toString())
        assertEquals("Quieter motor.\nLonger battery life.", update.findViewById<TextView>(R.id.update_desc_tv).text.toString())

        click(update, R.id.update_btn)
        val outcomes = listOf(app.getString(R.string.update_finish), app.getString(R.string.update_failed))
        val title = { (ShadowDialog.getLatestDialog() as? TDialog)?.findViewById<TextView>(R.id.txt_dia_title)?.text?.toString() }
        waitUntil("update done", 60000) { title() in outcomes }
        assertEquals(app.getString(R.string.update_finish), title())
        assertEquals("1.4.0", brush.firmware)
        val image = URL("http://localhost:${backend.port()}/evo/files/firmware/C-1.4.0.bin").readBytes()
        assertArrayEquals(image, brush.update!!.image)
        // The refused first packet went out twice, then one packet per 160 bytes, counting down to 1.
        val packets = brush.frames.filter { it.msgId == MSG.FIRMWARE_UPDATE_DATA.v }.map { it.payload }
        val count = (image.size + 159) / 160
        assertEquals(count + 1, packets.size)
        assertArrayEquals(packets[0], packets[1])
        assertEquals((count downTo 1).toList(), packets.drop(1).map { (it[0].toInt() and 0xFF) + ((it[1].toInt() and 0xFF) shl 8) })

        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_left).performClick()
        assertTrue(update.isFinishing)
        close(update)
    }
}
