/*
 * Tests the device tab against the backend replacement, with FakeBrush objects acting as the
 * brushes Bluetooth reaches. The first test binds brushes through the app's own calls and checks
 * one page per brush. The second scans, connects and binds through the screens. The third turns a
 * bound brush on and checks what the app reads, uploads and writes back on connecting. All of them
 * sign up and log in through the helpers in AppTestBase. `answerPermissions` stands in for the
 * system's permission dialog, and `bound` reads back the server's device list under the signed-in
 * user.
 */
package com.mellavel.toothbrush_O1

import android.app.Activity
import android.bluetooth.BluetoothManager
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.DeviceInfo
import com.mellavel.toothbrush_O1.pojo.DeviceInfoResult
import com.mellavel.toothbrush_O1.pojo.GetSycInfoResult
import com.mellavel.toothbrush_O1.pojo.UserBrushInfo
import com.mellavel.toothbrush_O1.pojo.WeatherInfoResult
import com.mellavel.toothbrush_O1.presenter.SystemPresenter
import com.mellavel.toothbrush_O1.services.BLeService
import com.mellavel.toothbrush_O1.services.BrushInfoService
import com.mellavel.toothbrush_O1.services.DeviceService
import com.mellavel.toothbrush_O1.ui.fragment.MainDeviceListFragment
import com.mellavel.toothbrush_O1.ui.fragment.MainDeviceMiniFragment
import com.mellavel.toothbrush_O1.ui.fragment.MainDeviceO1Fragment
import com.mellavel.toothbrush_O1.ui.fragment.MainDeviceO2Fragment
import com.mellavel.toothbrush_O1.ui.fragment.MainEmptyFragment
import com.mellavel.toothbrush_O1.utils.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Instant
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class BleDeviceTest : AppTestBase() {
    /**
     * Three serials, each expected to give a different page class in the first test; `o1` is also
     * the brush used by the scan and sync tests.
     */
    private val o1 = "PK2401001CC0001"
    private val o2 = "PK2401001ED0002"
    private val mini = "PK2401001DB0003"

    /** The system's answer to the app's last permission request: what is granted now. */
    private fun answerPermissions(activity: Activity) {
        // Waits because the app asks for permissions only after its screen has started.
        waitUntil("permission request") { shadowOf(activity).lastRequestedPermission != null }
        val request = shadowOf(activity).lastRequestedPermission
        // Each permission is reported as granted or denied by what the app holds at this moment,
        // so permissions must be granted before this call to be seen as allowed.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            request.requestedPermissions.map { app.checkSelfPermission(it) }.toIntArray())
    }

    private fun bound(): List<DeviceInfo> {
        var list: List<DeviceInfo>? = null
        // Runs under the token of whoever is signed in, so it lists that user's brushes.
        DeviceService().getBindDevices(object : ResultCallBack<BaseNetResponseData<DeviceInfoResult>>() {
            override fun call(code: Int, result: BaseNetResponseData<DeviceInfoResult>?) { list = result?.data?.datas }
        })
        // A failing call leaves `list` null, so this waits out the timeout and fails there.
        waitUntil("bound devices") { list != null }
        return list!!
    }

    /**
     * Reads a text view inside a fragment's own view; `requireView` throws if the fragment has no
     * view yet.
     */
    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    /** D1: no brush gives the empty page (add, buy); bound brushes give one page each, by type. */
    @Test
    fun deviceTabShowsAPagePerBoundBrush() {
        grantBluetooth()
        shadowOf(app.getSystemService(BluetoothManager::class.java).adapter).setEnabled(true)
        register("dev@example.com", "secret1")
        val main = login("dev@example.com", "secret1")
        click(main, R.id.tab_device)
        val empty = devicePage<MainEmptyFragment>(main)
        empty.requireView().findViewById<View>(R.id.llAddDevice).performClick()
        // `nextStartedActivity` removes the intent it returns, so the next check sees only the buy
        // screen's start.
        assertEquals(ScanActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        empty.requireView().findViewById<View>(R.id.tvBuy).performClick()
        assertEquals(BuyDeviceActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // Three brushes bound meanwhile (on another phone, say); the tab shows them when opened again.
        bindDevice(o1, "AA:BB:CC:DD:EE:01", "Kitchen")
        // Bound while the tab is already showing the empty page, so the page does not change by
        // itself.
        bindDevice(o2, "AA:BB:CC:DD:EE:02", "Bathroom")
        bindDevice(mini, "AA:BB:CC:DD:EE:03", "Kids")
        // Leaving the tab and opening it again makes it load the list anew.
        click(main, R.id.tab_home)
        click(main, R.id.tab_device)
        val list = devicePage<MainDeviceListFragment>(main)
        val pager = list.requireView().findViewById<ViewPager2>(R.id.view_pager)
        assertEquals(3, pager.adapter!!.itemCount)
        val pages = HashMap<String, String>()
        var o1Position = -1
        // No order of pages is assumed; each position is visited and its page class is recorded.
        for (i in 0 until 3) {
            // Without smooth scrolling, the page is created once the looper runs rather than after
            // an animation.
            pager.setCurrentItem(i, false)
            // Pages are found by the tag ViewPager2's fragment adapter gives them, "f" plus the
            // item id, which this test takes to be the position.
            waitUntil("page $i") { list.childFragmentManager.findFragmentByTag("f$i")?.view != null }
            val page = list.childFragmentManager.findFragmentByTag("f$i")!!
            // Keyed by class, so two pages of one class would collapse into one key, and the set
            // check below would fail.
            pages[page.javaClass.simpleName] = page.text(R.id.tvDeviceName)
            if (page is MainDeviceO1Fragment) o1Position = i
        }
        assertEquals(setOf(MainDeviceO1Fragment::class.java.simpleName, MainDeviceO2Fragment::class.java.simpleName,
            MainDeviceMiniFragment::class.java.simpleName), pages.keys)
        // `contains` lets the name view hold more than the nickname; the whole map is the failure
        // message.
        assertTrue(pages.toString(), pages[MainDeviceO1Fragment::class.java.simpleName]!!.contains("Kitchen"))
        assertTrue(pages.toString(), pages[MainDeviceO2Fragment::class.java.simpleName]!!.contains("Bathroom"))
        assertTrue(pages.toString(), pages[MainDeviceMiniFragment::class.java.simpleName]!!.contains("Kids"))

        // The O1 is nowhere near: its clean mode cannot be set.
        pager.setCurrentItem(o1Position, false)
        waitUntil("O1 page") { list.childFragmentManager.findFragmentByTag("f$o1Position")?.view != null }
        val o1Page = list.childFragmentManager.findFragmentByTag("f$o1Position")!!
        o1Page.requireView().findViewById<View>(R.id.cdMode).performClick()
        // No brush answers for this serial in this test, so it never connects and setting a mode
        // is refused with a toast.
        assertToast(R.string.device_not_connect_tip)
    }

    /** D2: permissions, a scan listing only "planck" brushes, connect, name it, bound -> main screen. */
    @Test
    fun addBrushFoundByScan() {
        // Only this brush is bound later; the other two are advertised so that the scan list has
        // something to filter.
        val bath = FakeBrush(o1, "C0:4E:30:00:00:02", "planck-o1-bath")
        // A second brush whose name differs in case, and which is expected to be listed too.
        FakeBrush("PK2401001CD0009", "C0:4E:30:00:00:01", "Planck O1 hall").advertise()
        FakeBrush("", "11:22:33:44:55:66", "JBL Flip 5").advertise()   // a speaker, not a brush
        bath.advertise()
        register("ann@example.com", "secret1")
        val main = login("ann@example.com", "secret1")
        click(main, R.id.tab_device)
        devicePage<MainEmptyFragment>(main).requireView().findViewById<View>(R.id.llAddDevice).performClick()
        val scan = follow(ScanActivity::class.java)

        // Granted after the scan screen opened but before its request is answered, so the answer
        // reports them as granted.
        grantBluetooth()
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        answerPermissions(scan)
        val rows = scan.mBleListWindow!!.menuView.findViewById<RecyclerView>(R.id.recycler)
        // Both the adapter count and the laid-out children must reach 2, because rows are read
        // with `getChildAt`.
        waitUntil("scan list") { rows.adapter!!.itemCount == 2 && rows.childCount == 2 }
        val names = (0 until 2).map { rows.getChildAt(it).findViewById<TextView>(R.id.txt_name).text.toString() }
        assertEquals(setOf("planck-o1-bath", "Planck O1 hall"), names.toSet())
        // Rows may come in either order, so the row is found by the index of its name.
        rows.getChildAt(names.indexOf("planck-o1-bath")).performClick()
        val bind = follow(BindBrushActivity::class.java)
        // Choosing the row connects to the brush before the bind screen opens, and the scan screen
        // finishes.
        assertTrue(bath.connected)
        assertTrue(scan.isFinishing)

        // A blank name is refused.
        type(bind, R.id.edt_nick, "   ")
        // A nickname of spaces only is refused with a toast, and nothing is bound.
        click(bind, R.id.btn_bind)
        assertToast(R.string.p_input_p_nick)
        // The padding is trimmed, as the stored nick "Bathroom" shows below.
        type(bind, R.id.edt_nick, " Bathroom ")
        click(bind, R.id.btn_bind)
        // The bind screen starts the main screen again; being singleTask, it receives the intent
        // instead of a new instance.
        followSingleTask(main)
        // The server now holds exactly one relation for the user, the scanned brush as "local".
        assertEquals(mapOf(o1 to "local"), backend.relations(backend.userId("ann@example.com")))
        val info = bound().single()
        assertEquals("Bathroom", info.nick)
        assertEquals(bath.mac, info.mac)
    }

    /** D3: a bound brush, off at first, reconnected: base info, battery, settings, records uploaded, time and weather sent. */
    @Test
    fun syncOnConnect() {
        // Robolectric gives the app's System.currentTimeMillis() the looper clock, which starts near 0;
        // it is set to the wall clock a phone has (weather requests are throttled to one a minute from 0).
        val now = Instant.now().toEpochMilli() / 1000 * 1000
        // Seconds only, for example 9999 ms becomes 9000, so that the record times built from
        // `now` are whole seconds.
        SystemClock.setCurrentTimeMillis(now)
        grantBluetooth()
        val gps = shadowOf(app.getSystemService(LocationManager::class.java))
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val brush = FakeBrush(o1, "C0:4E:30:00:00:03").apply {
            // Off at first, so the app's first connection gives up and offers the reconnect
            // button.
            on = false
            battery = 64
            firmware = "1.2.3"
            settings = FakeBrush.Settings(mode = 2, theme = 3)
            chargeLight = FakeBrush.ChargeLight(opened = 1, light = 2, delayMins = 30, delayHour = 7)
            // One hour before now, 125 s long, cover 92; the next record is one day before now.
            records += FakeBrush.Record(now - 3_600_000, 125, 92, 1.5f)
            records += FakeBrush.Record(now - 86_400_000, 118, 80, 2.0f)
        }
        register("sync@example.com", "secret1")
        // Bound before the app starts, so the device tab opens straight onto this brush.
        signedInAs("sync@example.com", "secret1") { bindDevice(o1, brush.mac, "Kitchen") }
        val main = login("sync@example.com", "secret1")
        // The app asked for a fix when it started; the phone finds where it is.
        gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 31.23; longitude = 121.47; time = now })
        click(main, R.id.tab_device)
        val list = devicePage<MainDeviceListFragment>(main)
        var page: MainDeviceO1Fragment? = null
        // With one brush bound, its page is at position 0.
        waitUntil("O1 page") { page = list.childFragmentManager.findFragmentByTag("f0") as MainDeviceO1Fragment?; page?.view != null }
        val reconnect = page!!.requireView().findViewById<View>(R.id.tvReconnect)
        waitUntil("connect given up") { reconnect.visibility == View.VISIBLE }

        // The brush is off: nothing can be set on it.
        page!!.requireView().findViewById<View>(R.id.cdMode).performClick()
        assertToast(R.string.device_not_connect_tip)
        // Nothing is uploaded while the brush cannot be reached.
        assertEquals(0, backend.recordCount(o1))

        brush.on = true
        reconnect.performClick()
        // Both records must reach the server after the reconnect.
        waitUntil("records uploaded") { backend.recordCount(o1) == 2 }
        // Compared as sets, so the order of delivery does not matter.
        assertEquals(brush.records.toSet(), brush.delivered.toSet())
        var stored: List<UserBrushInfo>? = null
        // Read back from the server, not from the app's memory.
        BrushInfoService().getSycInfosByPage(o1, 10, 1, object : ResultCallBack<BaseNetResponseData<GetSycInfoResult>>() {
            override fun call(code: Int, result: BaseNetResponseData<GetSycInfoResult>?) { stored = result?.data?.datas }
        })
        waitUntil("stored records") { stored != null }
        // Compared as lists, so the server must return the records in the brush's order, newest
        // first here; the conversions match UserBrushInfo's Long and Double fields.
        assertEquals(brush.records.map { listOf(it.time, it.seconds.toLong(), it.cover.toDouble()) },
            stored!!.map { listOf(it.time, it.brushLen, it.brushCover) })
        waitUntil("battery shown") { page!!.text(R.id.tvBattery) == "64%" }
        assertEquals(app.getString(R.string.cur_verson, "1.2.3"), page!!.text(R.id.tvVersion))
        val settings = BLeService.getBrushSettingInfo()
        // The brush's settings, mode 2 and theme 3, as the app's BLE service holds them after
        // reading them.
        assertEquals(listOf(2, 3), listOf(settings.vMode, settings.themeType))
        val light = BLeService.chargingLightInfo!!
        // The values in the same order they were given to the brush's ChargeLight.
        assertEquals(listOf(1, 2, 30, 7), listOf(light.opened, light.light, light.delayMins, light.delayHour))

        // Time: a sync with today's date asks for every record; the server's weather for the phone's place reaches the brush too.
        assertTrue(brush.timeSyncs.toString(), brush.timeSyncs.any { it.minutes == 0xFFFFFF && it.time.toLocalDate() == LocalDate.now() })
        var weather: WeatherInfoResult? = null
        // Longitude then latitude, the same place as the simulated fix, so the answer matches the
        // weather that the app sent to the brush.
        SystemPresenter().loadWeatherInfo(o1, 121.47f, 31.23f, "en", object : ResultCallBack<BaseNetResponseData<WeatherInfoResult>>() {
            override fun call(code: Int, result: BaseNetResponseData<WeatherInfoResult>?) { weather = result?.data }
        })
        waitUntil("weather") { weather != null }
        // A sync counts only if it carries both the server's temperature and its icon converted by
        // AppUtils.convertWeather.
        waitUntil("weather synced") {
            brush.timeSyncs.any { it.temperature == weather!!.temp && it.weather == AppUtils.convertWeather(weather!!.icon) }
        }
    }
}
