package com.mellavel.toothbrush_O1

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mellavel.toothbrush_O1.adapter.AnsAdapter
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.services.DeviceService
import com.mellavel.toothbrush_O1.utils.OrmShared
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TartarTest : AppTestBase() {

    private val o2 = "PL2024004EB0004"   // index 9 'E': an O2 WiFi brush, reached without Bluetooth

    /** Taps yes (true) or no (false) on question [index] of the questionnaire. */
    private fun answer(screen: AnsActivity, index: Int, yes: Boolean) {
        val list = screen.findViewById<RecyclerView>(R.id.recycler)
        list.scrollToPosition(index)
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(index)!!.itemView.findViewById<View>(if (yes) R.id.ck_y else R.id.ck_n).performClick()
    }

    private fun answers(screen: AnsActivity) =
        (screen.findViewById<RecyclerView>(R.id.recycler).adapter as AnsAdapter).datas.map { it.isChecked }

    /** The tartar switch as the server holds it ("2" on), through the app's own call. */
    private fun yjsStatus(): String? {
        var status: String? = null
        var done = false
        DeviceService().getYjsStatus(o2, object : ResultCallBack<String>() {
            override fun call(code: Int, result: String?) { status = result; done = true }
        })
        waitUntil("tartar status") { done }
        return status
    }

    /** H7: first questionnaire -> estimate, a second one with the stored answers, the cleaning date. */
    @Test
    fun questionnaireEstimateAndCleaningDate() {
        register("tom@example.com", "secret1")
        signedInAs("tom@example.com", "secret1") { bindDevice(o2, "AA:BB:CC:DD:EE:04", "Tom") }
        val main = login("tom@example.com", "secret1")
        waitUntil("current device") { text(main.window.decorView, R.id.txt_devname) == "Tom" }
        click(main, R.id.btn_menu)
        home(main).getMenuPop()!!.contentView.findViewById<View>(R.id.btn_sharedata).performClick()
        val settings = follow(DataShowActivity::class.java)
        click(settings, R.id.tv_start_yjs)

        // First questionnaire: habits yes, symptoms no. Submit waits until every question has an answer.
        val first = follow(AnsActivity::class.java)
        val submit = first.findViewById<View>(R.id.btn_submit)
        assertEquals(8, answers(first).size)
        for (i in 0 until 7) answer(first, i, i < 4)
        assertFalse(submit.isEnabled)
        answer(first, 7, false)
        assertTrue(submit.isEnabled)
        click(first, R.id.btn_submit)
        val estimate = follow(BrushYjsActivity::class.java)
        assertTrue(first.isFinishing)
        assertEquals(1, backend.degrees(o2).last())
        assertEquals("2", yjsStatus())   // device/yjs/on: the tartar card is switched on on the server
        assertEquals("2", OrmShared(app).getShowDataConfig(o2)!!.dentalCalculusStatus)
        waitUntil("estimate shown") { text(estimate.window.decorView, R.id.txt_value) == "1" }

        // Second questionnaire opens with the stored answers; two symptoms more raise the degree.
        click(estimate, R.id.btn_ans)
        val second = follow(AnsActivity::class.java)
        assertEquals(listOf(true, true, true, true, false, false, false, false), answers(second))
        answer(second, 4, true)
        answer(second, 5, true)
        click(second, R.id.btn_submit)
        assertToast(R.string.submsuc)
        assertTrue(second.isFinishing)
        assertEquals(2, backend.degrees(o2).last())

        // The cleaning date: today, picked on the date wheel; the estimate drops back to 0.
        click(estimate, R.id.btn_recode)
        val picker = ShadowDialog.getLatestDialog()
        val sure = ArrayList<View>()
        picker.window!!.decorView.findViewsWithText(sure, app.getString(R.string.const_label_sure), View.FIND_VIEWS_WITH_TEXT)
        sure.single().performClick()
        assertToast(R.string.recode_suc)
        assertEquals(0, backend.degrees(o2).last())
    }
}
