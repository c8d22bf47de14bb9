package com.mellavel.toothbrush_O1

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import java.time.Duration
import androidx.fragment.app.Fragment
import com.mellavel.backend.Backend
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.LoginResult
import com.mellavel.toothbrush_O1.pojo.RegionItem
import com.mellavel.toothbrush_O1.pojo.RegisterResult
import com.mellavel.toothbrush_O1.pojo.SendEmailYzmResult
import com.mellavel.toothbrush_O1.pojo.UpdateInfoResult
import com.mellavel.toothbrush_O1.pojo.UserBrushInfo
import com.mellavel.toothbrush_O1.pojo.VoidResult
import com.mellavel.toothbrush_O1.services.BrushInfoService
import com.mellavel.toothbrush_O1.services.DeviceService
import com.mellavel.toothbrush_O1.fragments.MainFragment
import com.mellavel.toothbrush_O1.ui.fragment.MainDeviceFragment
import com.mellavel.toothbrush_O1.ui.fragment.MainDeviceListFragment
import com.mellavel.toothbrush_O1.utils.WiFiCommData
import com.mellavel.toothbrush_O1.presenter.UserPresenter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/**
 * Runs the app under Robolectric against the backend replacement, started in-process on a free port
 * and named by a stored region, the way RegionSelectedActivity stores one.
 */
abstract class AppTestBase {
    lateinit var backend: Backend
    val app: GApplication get() = RuntimeEnvironment.getApplication() as GApplication

    /** True leaves the app as installed: agreement not yet given, no region stored. */
    open val freshInstall = false

    @Before
    fun startBackend() {
        backend = Backend.start(0)
        backend.setVerbose(false)
        if (freshInstall) return
        val region = RegionItem("CN", "China", "86", "localhost:${backend.port()}", "中国", "zh")
        app.getCommShared().setRegionItem(region)
        app.setRegionItem(region)
        app.getCommShared().setFirstLogin(false)
    }

    /**
     * Screens still open are closed first, as when the process ends, so that a reply arriving late
     * changes no window while Robolectric sets up the next test.
     */
    @After
    fun stopBackend() {
        controllers.keys.toList().forEach { close(it) }
        backend.stop()
    }

    /** Runs the main looper, its clock keeping pace, until [done] holds, so that replies arrive. */
    fun waitUntil(what: String = "condition", timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    private val controllers = HashMap<Activity, ActivityController<*>>()

    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(app, cls)): T {
        val controller = Robolectric.buildActivity(cls, intent).setup()
        controllers[controller.get()] = controller
        return controller.get()
    }

    /** Launches the activity the app started last, after waiting for it, as Android would. */
    fun <T : Activity> follow(cls: Class<T>): T {
        var intent: Intent? = null
        waitUntil("start of ${cls.simpleName}") {
            while (true) {
                val next = shadowOf(app).nextStartedActivity ?: break
                if (next.component?.className == cls.name) intent = next
            }
            intent != null
        }
        return launch(cls, intent!!)
    }

    /** The app started [existing]'s class again: as it is singleTask, Android hands it the intent. */
    fun <T : Activity> followSingleTask(existing: T): T {
        var intent: Intent? = null
        waitUntil("start of ${existing.javaClass.simpleName}") {
            while (true) {
                val next = shadowOf(app).nextStartedActivity ?: break
                if (next.component?.className == existing.javaClass.name) intent = next
            }
            intent != null
        }
        controllers[existing]!!.newIntent(intent!!)
        return existing
    }

    /** Hands a finished child's result back to the activity that started it for a result. */
    fun returnResult(child: Activity, parent: Activity) {
        val shadow = shadowOf(child)
        val started = shadowOf(parent).nextStartedActivityForResult
        shadowOf(parent).receiveResult(started.intent, shadow.resultCode, shadow.resultIntent)
    }

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<TextView>(id).text = text
    }

    /** Creates an account through the app's own calls: a code by email, then the registration. */
    fun register(email: String, password: String) {
        val presenter = UserPresenter()
        var sent = false
        presenter.sendEmailVzm(email, object : ResultCallBack<BaseNetResponseData<SendEmailYzmResult>>() {
            override fun call(code: Int, result: BaseNetResponseData<SendEmailYzmResult>?) { sent = result?.success == true }
        })
        waitUntil("code sent") { sent }
        var registered = false
        presenter.registerByEmail(email, backend.lastCode(email), password,
            object : ResultCallBack<BaseNetResponseData<RegisterResult>>() {
                override fun call(code: Int, result: BaseNetResponseData<RegisterResult>?) { registered = result?.success == true }
            })
        waitUntil("registration") { registered }
    }

    /** Binds a brush to the signed-in user through the app's own call, as BindBrushActivity does. */
    fun bindDevice(sn: String, mac: String, nick: String, type: String = "local") {
        var done = false
        DeviceService().bindDevices(sn, nick, type, null, mac, object : ResultCallBack<BaseNetResponseData<VoidResult>>() {
            override fun call(code: Int, result: BaseNetResponseData<VoidResult>?) { done = result?.success == true }
        })
        waitUntil("binding of $sn") { done }
    }

    /** Uploads brushing records through the app's own call, as a BLE sync does. */
    fun uploadRecords(sn: String, records: List<UserBrushInfo>) {
        var done = false
        BrushInfoService().updateInfo(sn, ArrayList(records), object : ResultCallBack<BaseNetResponseData<UpdateInfoResult>>() {
            override fun call(code: Int, result: BaseNetResponseData<UpdateInfoResult>?) { done = result?.success == true }
        })
        waitUntil("upload for $sn") { done }
    }

    /** A brushing record as the brush reports one. */
    fun record(time: Long, seconds: Long, cover: Double, force: Double) = UserBrushInfo().apply {
        this.time = time; brushLen = seconds; brushCover = cover; brushIntensityAvg = force
        brushHeadSn = "HEAD01"; brushLife = 90.0; type = 1
    }

    /** Mine tab -> account safety screen. */
    fun openAccountSafety(main: MainActivity): AccSafeSettingActivity {
        click(main, R.id.tab_user)
        main.findViewById<View>(R.id.btn_ac_safe_setting).performClick()
        return follow(AccSafeSettingActivity::class.java)
    }

    /** Starts the app from its launcher and signs in on the login screen. */
    fun login(account: String, password: String): MainActivity {
        launch(LaunchActivity::class.java)
        val login = follow(LoginActivity::class.java)
        type(login, R.id.edt_user, account)
        type(login, R.id.edt_paw, password)
        click(login, R.id.ck_agree_service)
        click(login, R.id.btn_login)
        return follow(MainActivity::class.java)
    }

    /** Waits for a toast with [expected] text; GApplication shows its toasts from a worker thread. */
    fun assertToast(expected: Int) {
        val text = app.getString(expected)
        try {
            waitUntil("toast", 5000) { ShadowToast.getTextOfLatestToast() == text }
        } catch (e: AssertionError) {
            assertEquals(text, ShadowToast.getTextOfLatestToast())
        }
    }

    /** The signed-in user as the server now holds it, through the app's own /user/info call. */
    fun serverUser(): LoginResult {
        var user: LoginResult? = null
        UserPresenter().userInfo(object : ResultCallBack<BaseNetResponseData<LoginResult>>() {
            override fun call(code: Int, result: BaseNetResponseData<LoginResult>?) { user = result?.data }
        })
        waitUntil("user info") { user != null }
        return user!!
    }

    /**
     * Signs [account] in through the app's own login call, without the login screen, runs [setup]
     * under its token (binding devices before the app starts, say), then forgets the user again.
     */
    fun signedInAs(account: String, password: String, setup: () -> Unit) {
        var user: LoginResult? = null
        UserPresenter().login(account, password, object : ResultCallBack<BaseNetResponseData<LoginResult>>() {
            override fun call(code: Int, result: BaseNetResponseData<LoginResult>?) { user = result?.data }
        })
        waitUntil("sign-in of $account") { user != null }
        com.mellavel.toothbrush_O1.utils.DataUtils.saveUserData(account, user!!.toJsonString())
        setup()
        com.mellavel.toothbrush_O1.utils.DataUtils.removeUserData()
    }

    /** Lets Android end an activity the app finished (or left for good): pause, stop, destroy. */
    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** The name of the drawable resource that [view] shows. */
    fun picture(view: ImageView): String = app.resources.getResourceEntryName(shadowOf(view.drawable).createdFromResId)

    /** The home tab. */
    fun home(main: MainActivity) = main.supportFragmentManager.fragments.first { it is MainFragment } as MainFragment

    /** Bluetooth and location, which the app needs before it reaches a brush. */
    fun grantBluetooth() = shadowOf(app).grantPermissions(
        Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_SCAN,
        Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /** The device tab's current child page, or null before the tab shows one. */
    fun deviceTabPage(main: MainActivity): Fragment? =
        main.supportFragmentManager.fragments.filterIsInstance<MainDeviceFragment>().firstOrNull()
            ?.childFragmentManager?.fragments?.lastOrNull()

    /** The device tab's current child page, once it is of type [T] and [ready]. */
    inline fun <reified T : Fragment> devicePage(main: MainActivity, crossinline ready: (T) -> Boolean = { it.view != null }): T {
        var page: T? = null
        waitUntil("device page ${T::class.simpleName}") {
            page = deviceTabPage(main) as? T
            page?.let { ready(it) } == true
        }
        return page!!
    }

    /** The first brush's page in the device tab's list, once [ready]. */
    fun brushPage(main: MainActivity, ready: (Fragment) -> Boolean = { it.view != null }): Fragment {
        var page: Fragment? = null
        waitUntil("brush page") {
            page = (deviceTabPage(main) as? MainDeviceListFragment)?.childFragmentManager?.findFragmentByTag("f0")
            page?.let(ready) == true
        }
        return page!!
    }

    /** Taps the More screen's one row named [name]. */
    fun moreRow(more: Activity, name: Int) {
        val items = more.findViewById<ViewGroup>(R.id.lay_items)
        (0 until items.childCount).map { items.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.txt_item_name)?.text?.toString() == more.getString(name) }
            .performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun close(activity: Activity) {
        controllers.remove(activity)?.pause()?.stop()?.destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The app's BLE service is a singleton that outlives the test in this JVM (connecting flags,
     * address, sn); it is reset as a new process would start it.
     */
    @After
    fun resetBle() {
        com.mellavel.toothbrush_O1.services.BLeService.reset()
    }

    /**
     * The app's EventBus and its WiFi brush cache are singletons as well: handlers of screens an
     * earlier test left open (never destroyed) would still get its events, and its cached brush info
     * would stand in for the server's. A new process starts with both empty.
     */
    @Before
    fun resetEventBus() {
        com.mellavel.toothbrush_O1.utils.EventBus.mList.clear()
        val cache = WiFiCommData::class.java.getDeclaredField("mWiFiBrushMap").apply { isAccessible = true }
        (cache.get(WiFiCommData) as MutableMap<*, *>).clear()
    }
}
