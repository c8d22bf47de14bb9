package com.mellavel.toothbrush_O1

import android.app.Activity
import android.bluetooth.BluetoothManager
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import com.contrarywind.view.WheelView
import com.mellavel.toothbrush_O1.services.BLeService
import com.mellavel.toothbrush_O1.services.presenter.BleCommond.MSG
import com.mellavel.toothbrush_O1.widgets.TDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The O1's settings screens, each reached from the More screen of its device page (D6-D9). */
@RunWith(RobolectricTestRunner::class)
class BleSettingsTest : AppTestBase() {
    private val o1 = "PK2401001CC0001"

    /** Signs [account] in with the brush bound, waits on the O1 page for the link and opens More. */
    private fun openMore(account: String, brush: FakeBrush): MorSettingActivity {
        grantBluetooth()
        register(account, "secret1")
        signedInAs(account, "secret1") { bindDevice(o1, brush.mac, "Kitchen") }
        val main = login(account, "secret1")
        click(main, R.id.tab_device)
        val page = brushPage(main)
        waitUntil("brush connected, settings read") { brush.connected && BLeService.getBrushSettingInfo().volid }
        page.requireView().findViewById<View>(R.id.btn_more).performClick()
        return follow(MorSettingActivity::class.java)
    }

    private fun wheel(activity: Activity, id: Int) = activity.findViewById<WheelView>(id)

    /** D6: brushing hand and default brushing time written to the brush (0x0F); an unlinked brush is refused. */
    @Test
    fun handAndBrushingTime() {
        val brush = FakeBrush(o1, "C0:4E:30:00:00:06").apply { settings = FakeBrush.Settings(hand = 1, brushTime = 120) }
        val more = openMore("hand@example.com", brush)

        moreRow(more, R.string.tab_dev_more_s_item2)
        val hand = follow(HandSetActivity::class.java)
        assertEquals(0, wheel(hand, R.id.v_wheel_hand).currentItem)   // left, as the brush holds it
        wheel(hand, R.id.v_wheel_hand).currentItem = 1
        click(hand, R.id.btn_save)
        waitUntil("hand stored") { brush.settings.hand == 2 }
        assertToast(R.string.settingcomplete)
        close(hand)

        moreRow(more, R.string.tab_dev_more_s_item3)
        val time = follow(BzscActivity::class.java)
        assertEquals(listOf(2, 0), listOf(wheel(time, R.id.v_wheel_hour).currentItem, wheel(time, R.id.v_wheel_mins).currentItem))
        wheel(time, R.id.v_wheel_hour).currentItem = 1
        wheel(time, R.id.v_wheel_mins).currentItem = 30
        click(time, R.id.btn_save)
        waitUntil("brushing time stored") { brush.settings.brushTime == 90 }
        assertToast(R.string.settingcomplete)
        close(time)
        assertEquals(2, brush.settings.hand)
        assertEquals(2, brush.frames.count { it.msgId == MSG.SET_BASE_INFO.v })

        // The brush goes out of range: its settings can no longer be opened.
        brush.on = false
        waitUntil("link lost") { more.findViewById<View>(R.id.rl_tooth_data).visibility == View.INVISIBLE }
        moreRow(more, R.string.tab_dev_more_s_item2)
        assertToast(R.string.device_not_connect_tip)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    /** D7: boot music type and switch written to the brush; with the phone's Bluetooth off nothing is sent. */
    @Test
    fun bootMusic() {
        val brush = FakeBrush(o1, "C0:4E:30:00:00:07").apply { settings = FakeBrush.Settings(bootMusic = 1, musicType = 1) }
        val more = openMore("music@example.com", brush)
        moreRow(more, R.string.tab_dev_more_s_mus_title)
        val music = follow(MUsicSettingActivity::class.java)
        val switch = music.findViewById<CompoundButton>(R.id.swi_musi)
        assertTrue(switch.isChecked)
        assertEquals(View.VISIBLE, music.findViewById<View>(R.id.ck_item1).visibility)

        click(music, R.id.lay_item3)
        waitUntil("music type stored") { brush.settings.musicType == 3 }
        waitUntil("third tune shown") { music.findViewById<View>(R.id.ic_mus3).visibility == View.VISIBLE }
        assertEquals(View.INVISIBLE, music.findViewById<View>(R.id.ck_item1).visibility)

        click(music, R.id.lay_switch)
        waitUntil("boot music off") { brush.settings.bootMusic == 0 }
        waitUntil("switch off") { !switch.isChecked }
        assertEquals(View.INVISIBLE, music.findViewById<View>(R.id.lay_items).visibility)
        assertEquals(3, brush.settings.musicType)

        // Bluetooth switched off on the phone: the switch asks for it and nothing reaches the brush.
        val sent = brush.frames.size
        shadowOf(app.getSystemService(BluetoothManager::class.java).adapter).setEnabled(false)
        click(music, R.id.lay_switch)
        assertToast(R.string.p_turnon_ble_dev)
        assertFalse(switch.isChecked)
        assertEquals(sent, brush.frames.size)
    }

    /** D8: the map read from the brush (0x13), two teeth marked in two modes and written (0x15); a refused write is reported. */
    @Test
    fun toothSensitivity() {
        // The brush already holds tooth 31 as "yyts" (mode 2): second group, byte 1, bit 0x80.
        val held = ByteArray(20).also { it[4 + 1] = 0x80.toByte() }
        val brush = FakeBrush(o1, "C0:4E:30:00:00:08").apply { sensitivity = held.copyOf() }
        val more = openMore("teeth@example.com", brush)
        moreRow(more, R.string.tab_dev_more_s_item5)
        val teeth = follow(ToothSensitiveActivity::class.java)
        assertTrue(brush.frames.any { it.msgId == MSG.GET_MINGANINFO.v })
        val last = teeth.findViewById<ImageView>(R.id.tooth_pos_30 + 2)
        assertEquals("tooth_yy_32", picture(last))

        // Mode 1 (the default) on tooth 0, then mode 4 on tooth 9.
        teeth.findViewById<View>(R.id.tooth_pos_01).performClick()
        waitUntil("tooth 0 stored") { brush.sensitivity[0] == 0x80.toByte() }
        click(teeth, R.id.tooth_item_mgqy)
        teeth.findViewById<View>(R.id.tooth_pos_10).performClick()
        waitUntil("tooth 9 stored") { brush.sensitivity[8 + 3] == 0x02.toByte() }
        val expected = held.copyOf().also { it[0] = 0x80.toByte(); it[11] = 0x02 }
        assertEquals(expected.toList(), brush.sensitivity.toList())
        assertEquals("tooth_mg_10", picture(teeth.findViewById(R.id.tooth_pos_10)))

        // The brush refuses the next change: the screen says so and the brush keeps its map.
        brush.accept = false
        teeth.findViewById<View>(R.id.tooth_pos_10 + 1).performClick()
        assertToast(R.string.settingfail)
        assertEquals(expected.toList(), brush.sensitivity.toList())
    }

    /** D9: three calibration steps sent (REQ_JZ_TLY) and led by the brush's answers; a refused step is offered again. */
    @Test
    fun calibration() {
        val brush = FakeBrush(o1, "C0:4E:30:00:00:09")
        val more = openMore("calib@example.com", brush)
        moreRow(more, R.string.tab_dev_more_s_item4)
        val intro = follow(TlyJzActivity::class.java)
        click(intro, R.id.btn_start)
        val calib = follow(TlyJzStartActivity::class.java)
        fun steps() = brush.frames.filter { it.msgId == MSG.REQ_JZ_TLY.v }.map { it.payload.single().toInt() }
        /** The step prompt the brush's last answer brought, a new one after [shown]. */
        fun prompt(shown: TDialog? = null): TDialog {
            waitUntil("step prompt") { ShadowDialog.getLatestDialog().let { it is TDialog && it !== shown && it.isShowing } }
            return ShadowDialog.getLatestDialog() as TDialog
        }

        // Step 1 is sent at once; the brush's answer brings the prompt for step 2.
        var dialog = prompt()
        assertEquals(listOf(1), steps())
        assertEquals(app.getString(R.string.tab_dev_more_tly_jz_2), dialog.messageTextView.text.toString())

        // The brush refuses step 2: its prompt comes again.
        brush.accept = false
        dialog.findViewById<View>(R.id.btn_right).performClick()
        assertEquals(app.getString(R.string.tab_dev_more_tly_jz_2), calib.findViewById<TextView>(R.id.txt_dec1).text.toString())
        assertEquals(View.VISIBLE, calib.findViewById<View>(R.id.ic_brush2).visibility)
        dialog = prompt(dialog)
        assertEquals(app.getString(R.string.tab_dev_more_tly_jz_2), dialog.messageTextView.text.toString())

        brush.accept = true
        dialog.findViewById<View>(R.id.btn_right).performClick()
        dialog = prompt(dialog)
        assertEquals(app.getString(R.string.tab_dev_more_tly_jz_3), dialog.messageTextView.text.toString())
        dialog.findViewById<View>(R.id.btn_right).performClick()
        assertToast(R.string.jzz_suc)
        assertTrue(calib.isFinishing)
        assertEquals(listOf(1, 2, 2, 3), steps())
    }
}
