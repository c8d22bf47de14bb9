package com.mellavel.toothbrush_O1

import android.Manifest
import android.app.Dialog
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.contrarywind.listener.OnItemSelectedListener
import com.contrarywind.view.WheelView
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.mellavel.toothbrush_O1.utils.DataUtils
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import javax.imageio.ImageIO
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AccountInfoTest : AppTestBase() {

    private fun wheels(v: View): List<WheelView> = when (v) {
        is WheelView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { wheels(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Turns a picker wheel to [index] as a user's scroll does, the wheel telling its listener. */
    private fun spin(wheel: WheelView, index: Int) {
        wheel.setCurrentItem(index)
        val f = WheelView::class.java.getDeclaredField("listener").apply { isAccessible = true }
        (f.get(wheel) as OnItemSelectedListener?)?.onItemSelected(wheel.currentItem)
    }

    /** Presses the confirm button at the end of the picker's title bar. */
    private fun confirm(dialog: Dialog) {
        val bar = (wheels(dialog.window!!.decorView).first().parent.parent as ViewGroup).getChildAt(0) as ViewGroup
        bar.getChildAt(bar.childCount - 1).performClick()
    }

    private fun editText(info: AccInfoActivity, row: Int, value: String) {
        click(info, row)
        val edit = follow(AccInfoEdNickActivity::class.java)
        type(edit, R.id.edt_content, "   ")
        // A blank entry leaves the confirm button unusable.
        assertFalse(edit.findViewById<View>(R.id.btn_sure).isClickable)
        type(edit, R.id.edt_content, value)
        assertTrue(edit.findViewById<View>(R.id.btn_sure).isClickable)
        click(edit, R.id.btn_sure)
        returnResult(edit, info)
    }

    /** A5: avatar, nickname, address, sex and birthday edited on the account info screen. */
    @Test
    fun accountInfoEditsReachTheServer() {
        register("ann@example.com", "secret1")
        val main = login("ann@example.com", "secret1")
        click(main, R.id.tab_user)
        // Leaving the tab before the account info arrives: the reply closes its dialog only.
        main.findViewById<View>(R.id.ac_info).performClick()
        click(main, R.id.tab_home)
        waitUntil("info reply") { ShadowDialog.getLatestDialog()?.isShowing != true }
        click(main, R.id.tab_user)
        main.findViewById<View>(R.id.ac_info).performClick()
        val info = follow(AccInfoActivity::class.java)
        assertEquals("ann", text(info, R.id.txt_nick))

        editText(info, R.id.btn_nick, "Annie")
        waitUntil("nick saved") { text(info, R.id.txt_nick) == "Annie" }
        editText(info, R.id.btn_setaddr, "12 Harbour Road")
        waitUntil("address saved") { text(info, R.id.txt_addr) == "12 Harbour Road" }

        click(info, R.id.btn_sex)
        val sexPicker = ShadowDialog.getLatestDialog()
        spin(wheels(sexPicker.window!!.decorView).single(), 1)
        confirm(sexPicker)
        waitUntil("sex saved") { text(info, R.id.txt_sex) == app.getString(R.string.const_label_women) }

        click(info, R.id.btn_bir)
        val datePicker = ShadowDialog.getLatestDialog()
        val (year, month, day) = wheels(datePicker.window!!.decorView)
        spin(year, 1990 - 1900)
        spin(month, 6)
        spin(day, 14)
        confirm(datePicker)
        waitUntil("birthday saved") { text(info, R.id.txt_birthday) == "1990-07-15" }

        // Avatar: the album, its storage permissions, then the library's gallery hands back a crop.
        val image = File(app.cacheDir, "crop.png")
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB).apply { setRGB(2, 3, 0xff0000) }, "png", image)
        click(info, R.id.btn_ch_head)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertEquals(123, shadowOf(info).lastRequestedPermission.requestCode)
        info.onRequestPermissionsResult(123,
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        assertEquals(PictureSelectorActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { cutPath = image.path }))
        waitUntil("head saved") { !DataUtils.getUserDataOBject()!!.data!!.headPath.isNullOrBlank() }

        val user = serverUser()
        assertEquals("Annie", user.nick)
        assertEquals("12 Harbour Road", user.address)
        assertEquals("1", user.sex)
        assertEquals("1990-07-15", user.birthday)
        assertEquals(user.headPath, DataUtils.getUserDataOBject()!!.data!!.headPath)
        assertArrayEquals(image.readBytes(), URL(user.headPath).readBytes())
        // The Mine tab shows the new nickname too.
        assertEquals("Annie", main.findViewById<TextView>(R.id.txt_nick).text.toString())
    }
}
