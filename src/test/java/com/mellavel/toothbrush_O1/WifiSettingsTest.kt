/*
 * Four Robolectric tests, each on one WiFi brush's More screen and the settings screens it opens.
 * openMore registers, binds the serial and runs an optional setup while signed in. It then logs in
 * through the UI and waits for the device page to load before opening More. Every change is
 * checked against the fake backend's settings map for that serial, mostly through stored, which
 * polls until the key holds the expected string. Dialogs are answered through ShadowDialog, and
 * some assertions compare the whole map to prove that nothing else was written.
 */
package com.mellavel.toothbrush_O1

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.contrarywind.view.WheelView
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.CommResult
import com.mellavel.toothbrush_O1.presenter.SystemPresenter
import com.mellavel.toothbrush_O1.ui.activity.AntiSlingSettingActivity
import com.mellavel.toothbrush_O1.utils.WiFiCommData
import com.mellavel.toothbrush_O1.widgets.TDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** W3-W6: the More screen of a WiFi brush (O2 or Mini) and the screens it leads to, stored through the backend. */
@RunWith(RobolectricTestRunner::class)
class WifiSettingsTest : AppTestBase() {
    private val o2 = "PK2401001EC0002"     // index 9 'E': an O2
    private val mini = "PK2401001DB0003"   // index 9 'D': a Mini

    /** Signs in with [sn] bound, opens its page on the device tab (info loaded), then More. */
    private fun openMore(account: String, sn: String, setup: () -> Unit = {}): Pair<Fragment, MoreWiFiSettingActivity> {
        register(account, "secret1")
        // setup runs after binding but before the UI login, so it can write settings with the
        // app's own presenters, as W6 does.
        signedInAs(account, "secret1") { bindDevice(sn, "C0:4E:30:00:00:0A", "Bathroom"); setup() }
        val main = login(account, "secret1")
        click(main, R.id.tab_device)
        // The battery row turning visible is the sign that the brush's info has reached the page.
        val page = brushPage(main) { it.view?.findViewById<View>(R.id.llBattery)?.visibility == View.VISIBLE }
        page.requireView().findViewById<View>(R.id.btn_more).performClick()
        // The page is returned too, so a test can watch it, as W3 does with the update dot.
        return page to follow(MoreWiFiSettingActivity::class.java)
    }

    /**
     * This polls rather than checks once, because the backend write follows asynchronously after
     * the click.
     */
    private fun stored(sn: String, key: String, value: String) =
        waitUntil("$key = $value for $sn") { backend.deviceSettings(sn)[key] == value }

    /**
     * INVISIBLE and GONE both count as not visible.
     */
    private fun visible(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    /** W3: the server's newer firmware is shown; auto update on then off; a manual update ordered (device/opt). */
    @Test
    fun firmwareUpdateOfO2() {
        backend.brushReports(o2, mapOf("mv" to "3.0.2", "electric" to "76"))
        // The server firmware is keyed by the model letter "E", which matches this O2 serial, and
        // it is newer than the reported 3.0.2.
        backend.setFirmware("E", "3.1.0", "<p>Quieter motor.</p>")
        val (page, more) = openMore("fw@example.com", o2)
        assertEquals(more.getString(R.string.cur_verson, "3.0.2"), more.findViewById<TextView>(R.id.txt_version).text.toString())
        waitUntil("update dot") { page.requireView().findViewById<View>(R.id.ivUpdateDot).visibility == View.VISIBLE }
        moreRow(more, R.string.firmware_update)
        val fw = follow(WiFiFirmwareUpdateActivity::class.java)
        waitUntil("new version shown") { visible(fw, R.id.update_group) }
        assertEquals(fw.getString(R.string.version_placeholder, "3.1.0"), fw.findViewById<TextView>(R.id.version_tv_new).text.toString())
        // The stored description carries <p> markup, but the screen shows plain text; trim drops
        // surrounding whitespace.
        assertEquals("Quieter motor.", fw.findViewById<TextView>(R.id.update_desc_tv).text.toString().trim())

        val auto = fw.findViewById<CheckBox>(R.id.auto_update_cb)
        // Each click toggles auto update: on stores updateMode "1" and hides the manual group, off
        // stores "0" and shows it again.
        auto.performClick()
        stored(o2, "updateMode", "1")
        waitUntil("manual update hidden") { !visible(fw, R.id.update_manual_group) }
        auto.performClick()
        stored(o2, "updateMode", "0")
        waitUntil("manual update shown") { visible(fw, R.id.update_manual_group) }

        // Update tapped twice: the second tap is ignored, one confirmation only.
        click(fw, R.id.update_btn)
        click(fw, R.id.update_btn)
        // The second tap opened no second confirmation dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().filterIsInstance<TDialog>().size)
        // Before confirming, no firmware is ordered.
        assertNull(backend.pendingFirmware(o2))
        // In this dialog btn_left confirms the update, unlike the reset dialog in W6, where
        // btn_left cancels.
        ShadowDialog.getShownDialogs().filterIsInstance<TDialog>().single().findViewById<View>(R.id.btn_left).performClick()
        waitUntil("update ordered") { backend.pendingFirmware(o2) == "3.1.0" }
        val button = fw.findViewById<TextView>(R.id.update_btn)
        waitUntil("waiting for the brush") { button.text == fw.getString(R.string.wait_for_update) }
        // Ordering an update adds no key, so the map still holds only the reported values and
        // updateMode.
        assertEquals(mapOf("mv" to "3.0.2", "electric" to "76", "updateMode" to "0"), backend.deviceSettings(o2))
    }

    /** W4: temperature unit, then the brush's city found by name (an empty search asks nothing). */
    @Test
    fun weatherOfMini() {
        val (_, more) = openMore("weather@example.com", mini)
        moreRow(more, R.string.wifi_brush_weather_setting)
        val weather = follow(WiFiWeatherSettingActivity::class.java)

        click(weather, R.id.temp_unit)
        val unit = follow(WiFiWeatherTempUnitActivity::class.java)
        // Unit 1 is marked when the screen opens.
        assertTrue(visible(unit, R.id.weather_temp_unit_1))
        click(unit, R.id.weather_temp_unit_item_2)
        stored(mini, "degree", "1")
        // Choosing item 2 stores degree "1" and moves the mark from item 1 to item 2.
        assertTrue(visible(unit, R.id.weather_temp_unit_2) && !visible(unit, R.id.weather_temp_unit_1))
        assertToast(R.string.settingcomplete)
        close(unit)

        click(weather, R.id.brush_location)
        val location = follow(WiFiBrushLocationSettingActivity::class.java)
        val rows = location.findViewById<RecyclerView>(R.id.rv_location)
        // Search with nothing typed: no request, nothing listed, no "no data" either.
        click(location, R.id.btn_search)
        // Idling one second leaves time for any search request to have answered before asserting
        // that nothing is listed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(0, rows.adapter!!.itemCount)
        assertTrue(!visible(location, R.id.txt_empty))
        type(location, R.id.edt_search, "Shanghai")
        click(location, R.id.btn_search)
        waitUntil("city list") { rows.adapter!!.itemCount == 1 && rows.childCount == 1 }
        val city = rows.getChildAt(0).findViewById<TextView>(R.id.name).text.toString()
        // The toast from the unit screen is cleared, so the assertToast below can only match one
        // raised by choosing the city.
        ShadowToast.reset()
        rows.getChildAt(0).performClick()
        // The value is the city's coordinate pair, longitude first.
        stored(mini, "location", "121.47,31.23")
        waitUntil("location screen closed") { location.isFinishing }
        assertToast(R.string.settingcomplete)
        // The shown city name is stored as the address, next to the coordinates. degree survives
        // from the unit step.
        assertEquals(mapOf("degree" to "1", "address" to city, "location" to "121.47,31.23"), backend.deviceSettings(mini))
        // The name is accepted in either of two spellings.
        assertTrue(city, city == "Shanghai" || city == "上海")

        // Opened again: the saved city is named and listed first, from its coordinates.
        close(location)
        click(weather, R.id.brush_location)
        val again = follow(WiFiBrushLocationSettingActivity::class.java)
        assertEquals(city, again.findViewById<TextView>(R.id.txt_current_location).text.toString())
        val nearby = again.findViewById<RecyclerView>(R.id.rv_location)
        waitUntil("nearby cities") { nearby.childCount > 1 }
        // The saved city leads the nearby list, which is built from the stored coordinates.
        assertEquals(city, nearby.getChildAt(0).findViewById<TextView>(R.id.name).text.toString())
    }

    /** W5: birth year from the wheel; anti-sling on, mode 2, then off (its modes are no longer offered). */
    @Test
    fun birthYearAndAntiSlingOfO2() {
        val (_, more) = openMore("year@example.com", o2)
        moreRow(more, R.string.birth_year_setting)
        val year = follow(BirthYearSettingActivity::class.java)
        val wheel = year.findViewById<WheelView>(R.id.v_wheel_year)
        val thisYear = Calendar.getInstance()[Calendar.YEAR]
        // With no year stored, the wheel opens on index 80, the current year. So index i means
        // year thisYear - 80 + i; when thisYear - 80 is 1950, for example, 1990 sits at index 40.
        assertEquals(80, wheel.currentItem)   // nothing stored yet: the current year
        wheel.currentItem = 1990 - (thisYear - 80)
        click(year, R.id.btn_setting)
        stored(o2, "age", "1990")
        assertToast(R.string.settingcomplete)
        close(year)
        moreRow(more, R.string.birth_year_setting)
        val reopened = follow(BirthYearSettingActivity::class.java)
        // Reopening restores the stored year to the same index.
        assertEquals(1990 - (thisYear - 80), reopened.findViewById<WheelView>(R.id.v_wheel_year).currentItem)
        close(reopened)

        moreRow(more, R.string.tab_dev_more_s_anti_sling_title)
        val sling = follow(AntiSlingSettingActivity::class.java)
        // Mode choices stay hidden until anti-sling is on.
        assertTrue(!visible(sling, R.id.llAntiSling))
        click(sling, R.id.cbAntiSling)
        stored(o2, "musicStatus", "1")
        waitUntil("modes offered") { visible(sling, R.id.llAntiSling) }
        click(sling, R.id.clAntiSlingItem2)
        stored(o2, "musicMode", "2")
        waitUntil("mode 2 marked") { visible(sling, R.id.ivItem2Select) && !visible(sling, R.id.ivItem1Select) }
        // Switched off again: the modes are withdrawn, the chosen one is kept for next time.
        click(sling, R.id.cbAntiSling)
        stored(o2, "musicStatus", "0")
        waitUntil("modes withdrawn") { !visible(sling, R.id.llAntiSling) }
        // Switching off writes only musicStatus "0"; musicMode "2" stays stored.
        assertEquals(mapOf("age" to "1990", "musicStatus" to "0", "musicMode" to "2"), backend.deviceSettings(o2))
        // With no cached info for the brush, switching on still offers the modes.
        WiFiCommData.removeWiFiBrushInfo(o2)
        click(sling, R.id.cbAntiSling)
        stored(o2, "musicStatus", "1")
        waitUntil("modes offered without cached info") { visible(sling, R.id.llAntiSling) }
    }

    /** W6: reset (cancelled once, then confirmed: only {reset: 2} is left), then delete -> back to the main screen. */
    @Test
    fun resetAndDeleteWiFiBrush() {
        val (_, more) = openMore("reset@example.com", mini) {
            var done = 0
            val count = object : ResultCallBack<BaseNetResponseData<CommResult>>() {
                // The counter increases only on a successful response, so the wait below ends once
                // both writes have succeeded.
                override fun call(code: Int, result: BaseNetResponseData<CommResult>?) { if (result?.success == true) done++ }
            }
            SystemPresenter().setWiFiTempUnit(mini, 1, count)
            SystemPresenter().setBrushingTime(mini, 150, count)
            waitUntil("settings stored") { done == 2 }
        }
        // This baseline lets the cancelled reset be checked as a no-op.
        assertEquals(mapOf("degree" to "1", "defaultBrushingTime" to "150"), backend.deviceSettings(mini))
        moreRow(more, R.string.device_reset_factory_or_delete)
        val reset = follow(ResetFactoryActivity::class.java)

        // Cancelled at the confirmation: nothing sent.
        click(reset, R.id.reset_device)
        // Here btn_left cancels the reset confirmation.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_left).performClick()
        // Idling one second gives any stray request time to reach the backend before the map is
        // compared.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(mapOf("degree" to "1", "defaultBrushingTime" to "150"), backend.deviceSettings(mini))
        click(reset, R.id.reset_device)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_right).performClick()
        stored(mini, "reset", "2")
        // A confirmed reset replaces every stored setting, leaving only reset "2".
        assertEquals(mapOf("reset" to "2"), backend.deviceSettings(mini))
        assertToast(R.string.settingcomplete)

        click(reset, R.id.delete_device)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_right).performClick()   // the warning
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_right).performClick()   // the confirmation
        // Deleting ends with the reset screen finishing, once both dialogs are confirmed.
        waitUntil("device deleted") { reset.isFinishing }
        // The account no longer has any bound device.
        assertEquals(emptyMap<String, String>(), backend.relations(backend.userId("reset@example.com")))
        // Passing the result to More makes it finish and start MainActivity with flag_refresh_home
        // set.
        returnResult(reset, more)
        assertTrue(more.isFinishing)
        val next = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("flag_refresh_home", false))
    }
}
