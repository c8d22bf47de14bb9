package com.mellavel.toothbrush_O1

import android.content.Context
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.contrarywind.view.WheelView
import com.mellavel.toothbrush_O1.pojo.Level
import com.mellavel.toothbrush_O1.services.presenter.BleCommond.MSG
import com.mellavel.toothbrush_O1.ui.dialog.CleanModeSettingDialog
import com.mellavel.toothbrush_O1.ui.dialog.ThemeSettingDialog
import com.mellavel.toothbrush_O1.ui.fragment.MainDeviceListFragment
import com.mellavel.toothbrush_O1.ui.fragment.MainDeviceMiniFragment
import com.mellavel.toothbrush_O1.ui.fragment.MainDeviceO2Fragment
import com.mellavel.toothbrush_O1.ui.fragment.MainEmptyFragment
import com.mellavel.toothbrush_O1.widgets.StrengthSettingO2Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowScanResult
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class WifiBrushTest : AppTestBase() {
    private val o2 = "PK2401001EC0002"    // index 9 'E': an O2 WiFi brush
    private val mini = "PK2401001DB0003"  // index 9 'D': a Mini WiFi brush

    /** The phone's WiFi is on and its last scan found [ssids]. */
    private fun wifiNetworks(vararg ssids: String) {
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        @Suppress("DEPRECATION") wifi.setWifiEnabled(true)
        shadowOf(wifi).setScanResults(ssids.mapIndexed { i, s -> ShadowScanResult.newInstance(s, "00:11:22:33:44:0$i", "[WPA2-PSK]", -40, 2412) })
    }

    /** The scan screen (permissions answered by the system) lists [brush]; tapping it connects. */
    private fun pickFromScan(scan: ScanActivity, brush: FakeBrush) {
        grantBluetooth()
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        waitUntil("permission request") { shadowOf(scan).lastRequestedPermission != null }
        val request = shadowOf(scan).lastRequestedPermission
        scan.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            request.requestedPermissions.map { app.checkSelfPermission(it) }.toIntArray())
        val rows = scan.mBleListWindow!!.menuView.findViewById<RecyclerView>(R.id.recycler)
        waitUntil("scan list") { rows.childCount == 1 }
        assertEquals(brush.name, rows.getChildAt(0).findViewById<TextView>(R.id.txt_name).text.toString())
        rows.getChildAt(0).performClick()
    }

    /** Picks [ssid] from the list of networks the phone's WiFi found. */
    private fun chooseNetwork(bind: BindWiFiBrushActivity, ssid: String) {
        click(bind, R.id.select_wifi)
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.list_dialog_rv)
        waitUntil("WiFi list") { list.childCount > 0 }
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.name).text == ssid }.performClick()
        assertEquals(ssid, bind.findViewById<TextView>(R.id.selected_wifi_name).text.toString())
    }

    /** The payloads of the WiFi provisioning frames the brush received, by message id. */
    private fun provisioning(brush: FakeBrush) = brush.frames
        .filter { it.msgId in listOf(MSG.DOMAIN_NAME.v, MSG.WIFI_WPA.v, MSG.WIFI_NAME.v, MSG.WIFI_PWD.v) }
        .associate { it.msgId to it.payload.toList() }

    /** The device tab's page of type [T] (swiped to), once device/set/download has shown its [battery]. */
    private fun <T : Fragment> wifiPage(main: MainActivity, cls: Class<T>, battery: String): T {
        var page: T? = null
        waitUntil("${cls.simpleName} showing $battery") {
            val list = deviceTabPage(main) as? MainDeviceListFragment ?: return@waitUntil false
            val pager = list.requireView().findViewById<ViewPager2>(R.id.view_pager)
            val count = pager.adapter?.itemCount ?: 0
            val at = (0 until count).firstOrNull { cls.isInstance(list.childFragmentManager.findFragmentByTag("f$it")) }
            if (at == null && count > 0) pager.setCurrentItem((pager.currentItem + 1) % count, false)   // made as it comes into view
            if (at != null && pager.currentItem != at) pager.setCurrentItem(at, false)   // only the shown page loads
            page = at?.let { cls.cast(list.childFragmentManager.findFragmentByTag("f$it")) }
            page?.view != null && page!!.text(R.id.txt_batty) == battery
        }
        return page!!
    }

    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    private fun Fragment.click(id: Int) { requireView().findViewById<View>(id).performClick(); shadowOf(Looper.getMainLooper()).idle() }

    /** Picks row [index] of the bottom dialog of type [T] the page opened, then submits it. */
    private fun <T : Fragment> chooseInDialog(page: Fragment, cls: Class<T>, list: Int, index: Int) {
        var dialog: View? = null
        waitUntil(cls.simpleName) {
            dialog = page.childFragmentManager.fragments.filterIsInstance(cls).firstOrNull()?.view
            dialog?.findViewById<RecyclerView>(list)?.run { scrollToPosition(index); findViewHolderForAdapterPosition(index) } != null
        }
        dialog!!.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        dialog!!.findViewById<View>(R.id.tvSubmit).performClick()
    }

    /** W1: a new O2 found by scan: name and birth year, bound; then the home WiFi sent to it over BLE. */
    @Test
    fun bindWifiBrush() {
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli())   // the year wheel counts back from now
        val brush = FakeBrush(o2, "C0:4E:30:00:00:22", "planck-o2-22")
        brush.advertise()
        wifiNetworks("HomeNet", "Neighbour")
        register("wifi@example.com", "secret1")
        val main = login("wifi@example.com", "secret1")
        click(main, R.id.tab_device)
        devicePage<MainEmptyFragment>(main).requireView().findViewById<View>(R.id.llAddDevice).performClick()
        pickFromScan(follow(ScanActivity::class.java), brush)
        val info = follow(BindWiFiBrushInfoActivity::class.java)

        // Name and birth year; without a year the app asks for one.
        type(info, R.id.edt_nick, "Dad")
        click(info, R.id.btn_bind)
        assertToast(R.string.select_birth_year)
        click(info, R.id.birth_year)
        val years = ShadowDialog.getLatestDialog()
        val wheel = years.findViewById<WheelView>(R.id.region_list)
        wheel.currentItem = (0 until wheel.adapter.itemsCount).first { wheel.adapter.getItem(it) == "1985" }
        years.findViewById<View>(R.id.dialog_confirm).performClick()
        assertEquals("1985", info.findViewById<TextView>(R.id.birth_year).text.toString())
        click(info, R.id.btn_bind)
        val bind = follow(BindWiFiBrushActivity::class.java)
        assertEquals(mapOf(o2 to "local"), backend.relations(backend.userId("wifi@example.com")))
        waitUntil("age stored") { backend.deviceSettings(o2)["age"] == "1985" }

        // WiFi credentials: none chosen yet is refused; then HomeNet and its password go to the brush.
        click(bind, R.id.btn_bind)
        assertToast(R.string.input_wifi_name)
        chooseNetwork(bind, "HomeNet")
        type(bind, R.id.input_wifi_pwd, "hunter22")
        click(bind, R.id.btn_bind)
        followSingleTask(main)
        val sent = provisioning(brush)
        assertEquals("http://localhost:${backend.port()}", String(sent[MSG.DOMAIN_NAME.v]!!.toByteArray()))
        assertEquals(listOf<Byte>(3), sent[MSG.WIFI_WPA.v])   // WPA/WPA2, the default choice
        assertEquals("HomeNet", String(sent[MSG.WIFI_NAME.v]!!.toByteArray()))
        assertEquals("hunter22", String(sent[MSG.WIFI_PWD.v]!!.toByteArray()))
        assertEquals("HomeNet", app.getLocalShared().getWiFiName())
        assertEquals(true, bind.isFinishing)
    }

    /**
     * W2: the O2 page (battery and version from device/set/download; clean mode, theme, strength and
     * brushing time stored through device/set/upload; WiFi setup over BLE to the status screen; More),
     * and the Mini page (theme; the version opens the firmware update).
     */
    @Test
    fun o2AndMiniPages() {
        val brush = FakeBrush(o2, "C0:4E:30:00:00:23", "planck-o2-23")
        wifiNetworks("HomeNet", "Office")
        register("pages@example.com", "secret1")
        signedInAs("pages@example.com", "secret1") {
            bindDevice(o2, brush.mac, "Bathroom")
            bindDevice(mini, "C0:4E:30:00:00:24", "Kids")
        }
        backend.brushReports(o2, mapOf("electric" to "76", "mv" to "3.0.5", "defaultBrushingTime" to 120))
        backend.brushReports(mini, mapOf("electric" to "55", "mv" to "2.0.0"))   // the Mini firmware is 2.1.0
        val main = login("pages@example.com", "secret1")
        click(main, R.id.tab_device)
        val page = wifiPage(main, MainDeviceO2Fragment::class.java, "76%")
        assertEquals(app.getString(R.string.cur_verson, "3.0.5"), page.text(R.id.tvVersion))

        page.click(R.id.cdMode)
        chooseInDialog(page, CleanModeSettingDialog::class.java, R.id.rvCleanModeList, 2)
        waitUntil("clean mode stored") { backend.deviceSettings(o2)["vibrationDefaultMode"] == "2" }
        page.click(R.id.cdTheme)
        chooseInDialog(page, ThemeSettingDialog::class.java, R.id.rvThemeList, 4)
        waitUntil("theme stored") { backend.deviceSettings(o2)["themeBackground"] == "4" }

        page.click(R.id.cdBrushEff)
        val strength = follow(StrengthSettingO2Activity::class.java)
        val levels = strength.findViewById<RecyclerView>(R.id.rv_strength_list)
        waitUntil("strength levels") { levels.childCount == 5 }
        levels.getChildAt(1).performClick()
        waitUntil("strength stored") { backend.deviceSettings(o2)["strength"] == Level.MEDIUM.value.toString() }
        close(strength)

        // Brushing time: the wheels open on the brush's 2:00; 2:30 is saved.
        page.click(R.id.cdBrushTime)
        val time = follow(BzscActivity::class.java)
        assertEquals(2, time.findViewById<WheelView>(R.id.v_wheel_hour).currentItem)
        time.findViewById<WheelView>(R.id.v_wheel_mins).currentItem = 30
        click(time, R.id.btn_save)
        waitUntil("brushing time stored") { backend.deviceSettings(o2)["defaultBrushingTime"] == "150" }
        close(time)

        // WiFi setup: the brush found by a scan takes the new network; an empty password is refused.
        brush.advertise()
        page.click(R.id.cdWifiSetting)
        pickFromScan(follow(ScanActivity::class.java), brush)
        val bind = follow(BindWiFiBrushActivity::class.java)
        chooseNetwork(bind, "Office")
        click(bind, R.id.btn_bind)
        assertToast(R.string.input_wifi_pwd)
        type(bind, R.id.input_wifi_pwd, "office-pass")
        click(bind, R.id.btn_bind)
        val status = follow(BindWiFiBrushStatusActivity::class.java)
        assertNotEquals(app.getString(R.string.network_invailable), status.findViewById<TextView>(R.id.msg_title).text.toString())
        val sent = provisioning(brush)
        assertEquals("Office", String(sent[MSG.WIFI_NAME.v]!!.toByteArray()))
        assertEquals("office-pass", String(sent[MSG.WIFI_PWD.v]!!.toByteArray()))
        close(bind)
        close(status)

        page.click(R.id.btn_more)
        val more = follow(MoreWiFiSettingActivity::class.java)
        assertEquals(app.getString(R.string.cur_verson, "3.0.5"), more.findViewById<TextView>(R.id.txt_version).text.toString())
        close(more)

        val miniPage = wifiPage(main, MainDeviceMiniFragment::class.java, "55%")
        miniPage.click(R.id.cdTheme)
        chooseInDialog(miniPage, ThemeSettingDialog::class.java, R.id.rvThemeList, 5)
        waitUntil("Mini theme stored") { backend.deviceSettings(mini)["themeBackground"] == "5" }
        // An update exists for the Mini: its version opens the update screen with the running version.
        var update: android.content.Intent? = null
        waitUntil("firmware update opened") {
            miniPage.click(R.id.tvVersion)
            update = shadowOf(app).nextStartedActivity
            update != null
        }
        assertEquals(WiFiFirmwareUpdateActivity::class.java.name, update!!.component!!.className)
        assertEquals("2.0.0", update!!.getStringExtra("flag_version"))
    }
}
