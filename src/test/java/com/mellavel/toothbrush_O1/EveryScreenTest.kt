package com.mellavel.toothbrush_O1

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import com.mellavel.toothbrush_O1.download.AppDownloadService
import com.mellavel.toothbrush_O1.pojo.LoginResult
import com.mellavel.toothbrush_O1.pojo.QuestionResp
import com.mellavel.toothbrush_O1.pojo.ShareSnResp
import com.mellavel.toothbrush_O1.utils.DataUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * Opens every activity the manifest declares, with the extras its starters pass, so a missing view,
 * resource or class fails the build.
 */
@RunWith(RobolectricTestRunner::class)
class EveryScreenTest {

    private fun extras(name: String, intent: Intent) {
        when (name.substringAfterLast('.')) {
            "AccInfoEdNickActivity" -> intent.putExtra("data", "Ann").putExtra("hint", "Nickname")
            "AnsActivity" -> intent.putParcelableArrayListExtra("data", arrayListOf(QuestionResp.Question()))
                .putExtra("answer", "1")
            "ShareListActivity" -> intent.putExtra("flag_share_data", ArrayList<ShareSnResp.ShareDetail>())
        }
    }

    @Test
    fun everyDeclaredActivityOpens() {
        val app = RuntimeEnvironment.getApplication() as GApplication
        val user = LoginResult().apply { id = "u1"; token = "t1"; email = "a@b.c"; nick = "Ann" }
        app.getCommShared().setCurrentUserId("u1")
        app.initLocalShared()
        DataUtils.saveUserData("a@b.c", user.toJsonString())
        // Android binds the download service for FirmwareUpdateActivity; Robolectric needs its binder handed over.
        val service = Robolectric.buildService(AppDownloadService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, AppDownloadService::class.java), service.onBind(null))
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES)
        val failures = ArrayList<String>()
        for (a in info.activities!!) {
            try {
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(a.name) as Class<out Activity>
                val intent = Intent(app, cls).putExtra("flag_sn", "PLANCKO1SN")
                extras(a.name, intent)
                Robolectric.buildActivity(cls, intent).setup()
                ShadowLooper.idleMainLooper()
            } catch (e: Throwable) {
                failures.add(a.name + ": " + e + " @ " + e.stackTrace.take(4).joinToString(" < "))
            }
        }
        assertEquals(failures.joinToString("\n"), 0, failures.size)
    }
}
