package com.mellavel.toothbrush_O1

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mellavel.toothbrush_O1.adapter.HomeListAdapter
import com.mellavel.toothbrush_O1.fragments.MainFragment
import com.mellavel.toothbrush_O1.utils.DataUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTestBase() {

    private val o1 = "PL2024001CC0001"   // index 9 'C': an O1 Bluetooth brush
    private val o2 = "PL2024002EB0002"   // index 9 'E': an O2 WiFi brush

    /** The record times the home cards show, in list order, once per record. */
    private fun shownRecords(home: MainFragment): List<Long> {
        val adapter = home.requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter as HomeListAdapter
        return adapter.list.map { it.getUserBrushInfo().time }.distinct()
    }

    /** Pulls the list down, as a finger does: the spinner shows and the layout's listener runs. */
    private fun pullToRefresh(home: MainFragment) {
        val swipe = home.requireView().findViewById<SwipeRefreshLayout>(R.id.swipe)
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
            .apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener
        swipe.isRefreshing = true
        listener.onRefresh()
    }

    /** H1: cards of the current device from /brush/page, paging, pull to refresh, device switch. */
    @Test
    fun homeCardsPageRefreshAndSwitchDevice() {
        register("home@example.com", "secret1")
        val main = login("home@example.com", "secret1")
        val home = home(main)
        val view = home.requireView()
        // No brush yet: the code shows the add-device prompt and refuses the card settings.
        waitUntil("empty home") { view.findViewById<View>(R.id.lay_empty_adddev).visibility == View.VISIBLE }
        click(main, R.id.btn_menu)
        home.getMenuPop()!!.contentView.findViewById<View>(R.id.btn_sharedata).performClick()
        assertToast(R.string.p_bind_brush)

        // Two brushes bound elsewhere, with their records uploaded, one an hour.
        val now = System.currentTimeMillis() / 60000 * 60000
        bindDevice(o1, "AA:BB:CC:DD:EE:01", "Kitchen")
        bindDevice(o2, "AA:BB:CC:DD:EE:02", "Bathroom")
        val o1Times = (1..12).map { now - it * 3600_000L }
        uploadRecords(o1, o1Times.map { record(it, 120, 90.0, 150.0) })
        uploadRecords(o2, listOf(record(now - 1800_000L, 95, 70.0, 120.0)))
        assertEquals(12, backend.recordCount(o1))

        pullToRefresh(home)
        waitUntil("first page") { shownRecords(home).size == 10 }
        assertEquals(o1Times.take(10), shownRecords(home))
        assertEquals("Kitchen", view.findViewById<TextView>(R.id.txt_devname).text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.btn_switch).visibility)
        assertFalse(view.findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing)

        // Scrolling to the last card loads page 2.
        val list = view.findViewById<RecyclerView>(R.id.recycler_view)
        list.smoothScrollToPosition(list.adapter!!.itemCount - 1)
        waitUntil("second page") { shownRecords(home).size == 12 }
        assertEquals(o1Times, shownRecords(home))
        assertFalse((list.adapter as HomeListAdapter).hasMoreData)

        // The switch popup lists both brushes; choosing the WiFi one shows its card and name.
        click(main, R.id.btn_switch)
        waitUntil("switch popup") { shadowOf(app).latestPopupWindow?.isShowing == true }
        val rows = shadowOf(app).latestPopupWindow.contentView
        val pop = (rows as android.view.ViewGroup).getChildAt(0) as RecyclerView
        waitUntil("rows") { pop.childCount == 2 }
        assertEquals(2, pop.adapter!!.itemCount)
        val bathroom = (0 until pop.childCount).map { pop.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.txt_item_name).text == "Bathroom" }
        bathroom.performClick()
        waitUntil("switched") { shownRecords(home) == listOf(now - 1800_000L) }
        assertEquals("Bathroom", view.findViewById<TextView>(R.id.txt_devname).text.toString())
        assertEquals(o2, DataUtils.getInfoSn())
        assertTrue(view.findViewById<View>(R.id.lay_empty_adddev).visibility != View.VISIBLE)
    }
}
