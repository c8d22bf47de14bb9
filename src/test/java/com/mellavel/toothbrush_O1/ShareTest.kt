/*
 * Drives sharing of an O2 WiFi brush under Robolectric: Ann owns the brush, Ben is bound to the
 * same sn and mac as a follower, and Ann signs in. The share card's QR bitmap is decoded back into
 * a link, whose mac, sn and nick, and whose clipboard copy, must match the brush. The WeChat and
 * save buttons each wait on a storage permission answer, which answerPermission gives to
 * MainActivity, and pictures counts the files they write. Then Ben is removed through the device
 * page's settings and share list, and the backend relations are checked.
 */
package com.mellavel.toothbrush_O1

import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.ImageView
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.mellavel.toothbrush_O1.adapter.VerticalShareListAdapter
import com.mellavel.toothbrush_O1.ui.fragment.MainDeviceO2Fragment
import com.mellavel.toothbrush_O1.utils.WiFiCommData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ShareTest : AppTestBase() {

    private val o2 = "PL2024005EB0005"   // index 9 'E': an O2 WiFi brush, the kind the share menu offers
    private val mac = "AA:BB:CC:DD:EE:05"

    /**
     * Depth-first search for the first MainDeviceO2Fragment that has a view; children are read
     * only from added fragments, because an unattached fragment's childFragmentManager throws.
     * Null means the page is not there yet, so callers poll it with waitUntil.
     */
    private fun o2Page(fm: FragmentManager): MainDeviceO2Fragment? {
        for (f in fm.fragments) {
            if (f is MainDeviceO2Fragment && f.view != null) return f
            if (f.isAdded) o2Page(f.childFragmentManager)?.let { return it }
        }
        return null
    }

    /** Answers the storage permission request the home screen made, as the user does. */
    private fun answerPermission(main: MainActivity, grant: Boolean) {
        // Takes the latest request recorded on the activity's shadow, so each answer goes to the
        // request the last button click made.
        val request = shadowOf(main).lastRequestedPermission
        // Granting on the app's shadow first makes later permission checks agree with the answer;
        // a denial leaves the permissions ungranted.
        if (grant) shadowOf(app).grantPermissions(*request.requestedPermissions)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Every requested permission gets the same answer, e.g. two permissions denied give
        // [DENIED, DENIED], delivered with the original request code.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { result })
    }

    /**
     * Only non-empty files count; listFiles returns null when the folder does not exist, which
     * gives an empty list. The prefix "mellavel_" also matches the share images.
     */
    private fun pictures(prefix: String) =
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "mellavel")
            .listFiles { f -> f.name.startsWith(prefix) && f.length() > 0 }?.toList() ?: emptyList()

    /** H11: the QR share card (share, save, copy link), then the followers list and a removal. */
    @Test
    fun shareCardAndFollowers() {
        register("ann@example.com", "secret1")
        register("ben@example.com", "secret1")
        signedInAs("ann@example.com", "secret1") { bindDevice(o2, mac, "Bathroom") }
        // The "share" argument binds Ben as a follower of Ann's brush, under his own name for it.
        signedInAs("ben@example.com", "secret1") { bindDevice(o2, mac, "Ann's brush", "share") }
        val ben = backend.userId("ben@example.com")
        val main = login("ann@example.com", "secret1")
        waitUntil("current device") { text(main.window.decorView, R.id.txt_devname) == "Bathroom" }

        click(main, R.id.btn_menu)
        home(main).getMenuPop()!!.contentView.findViewById<View>(R.id.btn_share).performClick()
        val card = ShadowDialog.getLatestDialog()
        assertTrue(card.isShowing)
        val sheet = card.window!!.decorView
        assertEquals(app.getString(R.string.whosbrushdata, "Bathroom"), text(sheet, R.id.txt_brushdata))
        // The QR code on the card is the share link: the brush's mac, sn and name.
        val qr = (sheet.findViewById<ImageView>(R.id.img_qr).drawable as BitmapDrawable).bitmap
        // getPixels fills the array row by row with a stride of the bitmap width, the layout
        // RGBLuminanceSource reads.
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        val link = Uri.parse(QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels)))).text)
        assertEquals(listOf(mac, o2, "Bathroom"), listOf("mac", "sn", "nick").map { link.getQueryParameter(it) })

        // Share to WeChat: the card image is written, then handed to ShareSDK.
        sheet.findViewById<View>(R.id.btn_shared_wx).performClick()
        // Granting lets the share go on: the card image is written before ShareSDK gets a
        // listener.
        answerPermission(main, true)
        assertEquals(1, pictures("mellavel_share_").size)
        assertNotNull(ShareSDK.getPlatform(Wechat.NAME).platformActionListener)

        // Saving without the storage permission is refused; with it the card is saved as a picture.
        sheet.findViewById<View>(R.id.btn_share_save).performClick()
        // The first save is denied, so only the refusal toast appears and nothing is saved.
        answerPermission(main, false)
        assertToast(R.string.p_open_write_per)
        sheet.findViewById<View>(R.id.btn_share_save).performClick()
        answerPermission(main, true)
        assertToast(R.string.save_suc)
        // Share images are left out because the shorter prefix matches them too.
        assertEquals(1, pictures("mellavel_").count { !it.name.startsWith("mellavel_share_") })

        // Copy link: the same link goes to the clipboard.
        sheet.findViewById<View>(R.id.btn_share_url).performClick()
        assertToast(R.string.save_url_sus)
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(link.toString(), clip.getItemAt(0).text.toString())
        sheet.findViewById<View>(R.id.btn_cancel).performClick()
        assertTrue(!card.isShowing)

        // Followers: the device page's settings list Ben; the share list removes him.
        click(main, R.id.tab_device)
        waitUntil("O2 page") { o2Page(main.supportFragmentManager) != null }
        // The more button is tapped only after the brush's WiFi info has been cached.
        waitUntil("device info") { WiFiCommData.getWiFiBrushInfo(o2) != null }
        o2Page(main.supportFragmentManager)!!.requireView().findViewById<View>(R.id.btn_more).performClick()
        val more = follow(MoreWiFiSettingActivity::class.java)
        waitUntil("followers row") { more.findViewById<View>(R.id.ll_share).visibility == View.VISIBLE }
        val row = more.findViewById<RecyclerView>(R.id.rv_share)
        assertEquals(1, row.adapter!!.itemCount)
        row.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val shares = follow(ShareListActivity::class.java)
        val list = shares.findViewById<RecyclerView>(R.id.rv_share_list)
        val adapter = list.adapter as VerticalShareListAdapter
        assertEquals(listOf(ben), adapter.data.map { it.userid })

        click(shares, R.id.tv_edit)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.rl_share_delete).performClick()
        // The right button of the confirm dialog agrees to the removal.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_right).performClick()
        waitUntil("follower removed") { adapter.itemCount == 0 }
        assertTrue(backend.relations(ben).isEmpty())
        // Removing the follower leaves Ann's own "local" relation untouched.
        assertEquals(mapOf(o2 to "local"), backend.relations(backend.userId("ann@example.com")))

        click(shares, R.id.btn_back)
        // The share screen's result is handed back to the settings screen, which then hides the
        // followers row now that it is empty.
        returnResult(shares, more)
        waitUntil("followers row hidden") { more.findViewById<View>(R.id.ll_share).visibility == View.GONE }
    }
}
