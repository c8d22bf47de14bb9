package com.mellavel.toothbrush_O1

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.content.res.Configuration
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.LoginResult
import com.mellavel.toothbrush_O1.presenter.UserPresenter
import com.mellavel.toothbrush_O1.widgets.TDialog
import java.io.File
import java.net.URL
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AppSettingsTest : AppTestBase() {

    /**
     * AppCompat recreates every activity in its process-wide list when the night mode changes; those
     * earlier tests left undestroyed are no part of this run, so they are dropped from it.
     */
    @Before
    fun forgetEarlierActivities() {
        val field = AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }
        (field.get(null) as MutableCollection<*>).clear()
    }

    /** The night mode is process-wide: leave it as an untouched app has it. */
    @After
    fun resetNightMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
    }

    /** Opens a screen from the Mine tab. */
    private fun <T : Activity> fromMine(main: MainActivity, button: Int, cls: Class<T>): T {
        click(main, R.id.tab_user)
        main.findViewById<View>(button).performClick()
        return follow(cls)
    }

    private fun signIn(email: String): MainActivity {
        register(email, "secret1")
        return login(email, "secret1")
    }

    /** Drains the activities the app started and returns the last one, or null. */
    private fun lastStarted(): Intent? {
        var last: Intent? = null
        while (true) last = shadowOf(app).nextStartedActivity ?: return last
    }

    /** A11: version, update check, download and package check, terms and privacy pages. */
    @Test
    fun aboutChecksForUpdatesAndShowsTerms() {
        val about = fromMine(signIn("ann@example.com"), R.id.btn_about, AboutActivity::class.java)
        assertEquals(app.getString(R.string.versionfor, "1.0"), text(about, R.id.txt_version))

        // Terms, then privacy, from the two links (/protocol/by types 2 and 1).
        val links = about.findViewById<TextView>(R.id.user_protocol_privacy)
        val spans = links.text as Spanned
        for ((link, title) in listOf(R.string.app_us_x to "User Agreement", R.string.soft_ys_x to "Privacy Policy")) {
            spans.getSpans(0, spans.length, ClickableSpan::class.java)
                .first { spans.substring(spans.getSpanStart(it), spans.getSpanEnd(it)) == app.getString(link) }
                .onClick(links)
            val page = follow(ShowHtmlActivity::class.java)
            assertEquals(title, text(page, R.id.txt_title))
        }

        // Same version on the server: nothing to download.
        click(about, R.id.btn_checkversion)
        assertToast(R.string.already_newest)

        backend.setAppVersion("1.1")
        val dm = app.getSystemService(DownloadManager::class.java)
        // Confirms the update dialog, then acts as the download manager for the request that makes:
        // fetches the file into the requested place, reports success and returns the file.
        fun downloadUpdate(): File {
            click(about, R.id.btn_checkversion)
            waitUntil("update dialog") { ShadowDialog.getLatestDialog() is TDialog && ShadowDialog.getLatestDialog().isShowing }
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_right).performClick()
            val id = dm.query(DownloadManager.Query()).use { generateSequence { if (it.moveToNext()) it.getLong(it.getColumnIndex(DownloadManager.COLUMN_ID)) else null }.max() }
            val request = shadowOf(shadowOf(dm).getRequest(id))
            assertTrue(request.uri.toString().endsWith("/toothbrush-1.1.apk"))
            val apk = File(request.destination.path!!)
            assertEquals(File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "toothbrush-1.1.apk"), apk)
            apk.writeBytes(URL(request.uri.toString()).readBytes())
            request.status = DownloadManager.STATUS_SUCCESSFUL
            lastStarted()
            app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
            shadowOf(Looper.getMainLooper()).idle()
            return apk
        }
        val apk = downloadUpdate()
        assertEquals(1, shadowOf(dm).requestCount)
        // The server's file is no package of this app: nothing is installed.
        assertNull(lastStarted())

        // Asked again, with a package of this app and the installed signature on the server's
        // side, the new download is offered for installation.
        val pm = shadowOf(app.packageManager)
        val signature = Signature("0a1b2c3d")
        pm.getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(signature)
        pm.setPackageArchiveInfo(apk.path, PackageInfo().apply { packageName = app.packageName; signatures = arrayOf(signature) })
        downloadUpdate()
        assertEquals(2, shadowOf(dm).requestCount)
        waitUntil("install started") { shadowOf(app).peekNextStartedActivity() != null }
        val install = lastStarted()!!
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content", install.data!!.scheme)
        assertTrue(install.data.toString().endsWith("toothbrush-1.1.apk"))
    }

    /** A12: dark, light, then following the system, which hides the manual choices. */
    @Test
    fun colorThemeDarkLightOrSystem() {
        val settings = fromMine(signIn("theo@example.com"), R.id.btn_commsetting, CommSettingActivity::class.java)
        click(settings, R.id.btn_setting_colormode)
        val theme = follow(CommSettingColorThemeActivity::class.java)
        val flow = theme.findViewById<CheckBox>(R.id.flow_sys_check)
        assertFalse(flow.isChecked)

        click(theme, R.id.deep_mode_group)
        assertEquals(1, app.getLocalShared().getThemeMode())
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals(View.VISIBLE, theme.findViewById<View>(R.id.deep_mode_check).visibility)

        click(theme, R.id.light_mode_group)
        assertEquals(2, app.getLocalShared().getThemeMode())
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        assertEquals(View.GONE, theme.findViewById<View>(R.id.deep_mode_check).visibility)

        flow.performClick()
        assertTrue(app.getLocalShared().isThemeModeFlowSystem())
        assertEquals(0, app.getLocalShared().getThemeMode())
        assertEquals(View.GONE, theme.findViewById<View>(R.id.deep_mode_group).visibility)

        // Reopened, the screen keeps following the system.
        click(settings, R.id.btn_setting_colormode)
        val again = follow(CommSettingColorThemeActivity::class.java)
        assertTrue(again.findViewById<CheckBox>(R.id.flow_sys_check).isChecked)
        assertEquals(View.GONE, again.findViewById<View>(R.id.light_mode_group).visibility)
    }

    private fun serverLang(): String {
        var lang: String? = null
        UserPresenter().userInfo(object : ResultCallBack<BaseNetResponseData<LoginResult>>() {
            override fun call(code: Int, result: BaseNetResponseData<LoginResult>?) { lang = result?.data?.lang ?: "" }
        })
        waitUntil("user info") { lang != null }
        return lang!!
    }

    /** [id]'s words in [locale], which must differ from the English ones (no translation falls back to English). */
    private fun wordsIn(locale: Locale, id: Int): String {
        fun words(l: Locale) = app.createConfigurationContext(Configuration(app.resources.configuration).apply { setLocale(l) }).getString(id)
        return words(locale).also { assertNotEquals(words(Locale.ENGLISH), it) }
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * A13: German, Traditional Chinese, then French; each is stored on the server and restarts the app
     * in it, where a layout's words (the home tab) and those the code sets (a home card's title) are
     * in that language.
     */
    @Test
    fun languageIsSavedAndAppliedAfterRestart() {
        var main = signIn("lena@example.com")
        for ((item, code, locale) in listOf(Triple(R.id.item_german, "de", Locale.GERMAN),
                Triple(R.id.item_chinese2, "zh-hant", Locale.TRADITIONAL_CHINESE), Triple(R.id.item_french, "fr", Locale.FRENCH))) {
            val settings = fromMine(main, R.id.btn_commsetting, CommSettingActivity::class.java)
            click(settings, R.id.btn_setting_lan)
            val lan = follow(CommSettingLanActivity::class.java)
            click(lan, item)
            main = follow(MainActivity::class.java)
            assertTrue(lan.isFinishing)
            assertEquals(locale, main.resources.configuration.locales[0])
            assertEquals(code, serverLang())
            assertEquals(wordsIn(locale, R.string.label_home), text(main, R.id.tab_home))
            val card = wordsIn(locale, R.string.home_item_cover_area)
            waitUntil("home card in $locale") { card in texts(home(main).requireView()) }
        }
        click(fromMine(main, R.id.btn_commsetting, CommSettingActivity::class.java), R.id.btn_setting_lan)
        val lan = follow(CommSettingLanActivity::class.java)
        assertEquals(View.VISIBLE, lan.findViewById<View>(R.id.item_french_checked).visibility)
        assertEquals(View.GONE, lan.findViewById<View>(R.id.item_german_checked).visibility)
    }

    /** A14: switching off battery and incomplete-report notices stores the rule and stops them. */
    @Test
    fun notificationSwitchesAreStored() {
        val main = signIn("nora@example.com")
        val user = backend.userId("nora@example.com")
        var notify = fromMine(main, R.id.btn_to_setting_notify, NotifySettingActivity::class.java)
        waitUntil("rule loaded") { notify.mConfigData == 0x7F }
        notify.findViewById<View>(R.id.device_electric_check).performClick()
        waitUntil("first switch stored") { notify.mConfigData == 0x3F }
        notify.findViewById<View>(R.id.brush_uncomplete_report_check).performClick()
        waitUntil("second switch stored") { notify.mConfigData == 0x3E }

        assertNull(backend.createMessage(user, "", "electric", "Battery", "low"))
        assertNull(backend.createMessage(user, "", "uncomplete", "Report", "unfinished"))
        assertNotNull(backend.createMessage(user, "", "sum", "Summary", "weekly"))

        main.findViewById<View>(R.id.btn_to_setting_notify).performClick()
        notify = follow(NotifySettingActivity::class.java)
        waitUntil("rule reloaded") { notify.mConfigData == 0x3E }
        assertFalse(notify.findViewById<CheckBox>(R.id.device_electric_check).isChecked)
        assertFalse(notify.findViewById<CheckBox>(R.id.brush_uncomplete_report_check).isChecked)
        assertTrue(notify.findViewById<CheckBox>(R.id.brush_sum_check).isChecked)
    }

    /** A15: permission rows (a refusal keeps the row, a grant marks it) and the user guide. */
    @Test
    fun privacyPermissionsAndUserGuide() {
        val main = signIn("pia@example.com")
        val priv = fromMine(main, R.id.btn_priv_setting, PrivPermSettingActivity::class.java)
        val goToSettings = text(priv, R.id.location_tv)

        click(priv, R.id.location_tv)
        val asked = shadowOf(priv).lastRequestedPermission
        assertEquals(1, asked.requestCode)
        priv.onRequestPermissionsResult(1, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertEquals(goToSettings, text(priv, R.id.location_tv))

        click(priv, R.id.camera_tv)
        assertEquals(Manifest.permission.CAMERA, shadowOf(priv).lastRequestedPermission.requestedPermissions.single())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        priv.onRequestPermissionsResult(2, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(app.getString(R.string.has_grant), text(priv, R.id.camera_tv))

        // A granted row opens the app's page in the system settings.
        lastStarted()
        click(priv, R.id.camera_tv)
        val settings = lastStarted()!!
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${app.packageName}", settings.dataString)

        main.findViewById<View>(R.id.btn_user_nav).performClick()
        val guide = follow(UserNavChActivity::class.java)
        val page = guide.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        assertTrue((0 until page.childCount).any { (page.getChildAt(it) as? TextView)?.text == "User guide" })
        click(guide, R.id.btn_back)
        assertTrue(guide.isFinishing)
    }
}
