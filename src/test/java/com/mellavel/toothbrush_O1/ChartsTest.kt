package com.mellavel.toothbrush_O1

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.mellavel.toothbrush_O1.adapter.HomeListAdapter
import com.mellavel.toothbrush_O1.fragments.HeadRemainLifeFragment
import com.mellavel.toothbrush_O1.pojo.home.BaseHomeListItem
import com.mellavel.toothbrush_O1.pojo.result.BrushHeadRemainResult
import com.mellavel.toothbrush_O1.widgets.BrushLenVIew
import com.mellavel.toothbrush_O1.widgets.BrushLineVIew
import com.mellavel.toothbrush_O1.widgets.CoverDataVIew
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystem

/**
 * H2-H6: the statistics screens opened from the home cards, their values traced back to the
 * uploaded records. The records fall around D, the 15th of last month (so D-1..D+1 share a month
 * and lie in the past), plus one two months before D; the cards of the D 20:45 session are opened.
 */
@RunWith(RobolectricTestRunner::class)
class ChartsTest : AppTestBase() {
    /** An O1 Bluetooth brush: model letter C at index 9 (DeviceUtils). */
    private val sn = "PLK000001CC0001"
    private val h = 3_600_000L
    private val min = 60_000L

    private fun at(monthShift: Int, day: Int, hour: Int, minute: Int): Long = Calendar.getInstance().apply {
        add(Calendar.MONTH, monthShift)
        set(Calendar.DAY_OF_MONTH, day)
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, minute)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    private val old = at(-3, 10, 12, 0)
    private val r1 = at(-1, 14, 21, 30)
    private val r2 = at(-1, 15, 8, 15)
    private val r3 = at(-1, 15, 20, 45)
    private val r4 = at(-1, 16, 7, 45)

    /** time, seconds, coverage %, force N, interval since the previous session, head, head life %. */
    private val records = listOf(
        rec(old, 60, 50.0, 1.5, 1 * h, "HEAD01", 95.0),
        rec(r1, 140, 70.0, 2.1, 9 * h, "HEAD01", 92.0),
        rec(r2, 120, 55.0, 2.4, 10 * h + 45 * min, "HEAD02", 91.0),
        rec(r3, 180, 90.0, 3.0, 12 * h + 30 * min, "HEAD02", 90.0),
        rec(r4, 100, 60.0, 2.5, 11 * h, "HEAD02", 89.0),
    )

    private fun rec(t: Long, s: Long, cover: Double, force: Double, interval: Long, head: String, life: Double) =
        record(t, s, cover, force).apply { brushTimeInterval = interval; brushHeadSn = head; brushLife = life }

    /** The app reads Robolectric's clock, which starts in 1970: set it to today, as on a phone. */
    @Before
    fun clockToToday() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
    }

    private fun signInWithBrush(): MainActivity {
        register("dana@example.com", "secret1")
        val main = login("dana@example.com", "secret1")
        bindDevice(sn, "C0:4E:30:00:00:01", "Dana's O1")
        return main
    }

    /** Uploads the records as a sync does, then returns to the home tab, which lists them. */
    private fun uploadAndReload(main: MainActivity): RecyclerView {
        uploadRecords(sn, records)
        assertEquals(5, backend.recordCount(sn))
        return reloadHome(main) { it.any { item -> item.getUserBrushInfo().time == r4 } }
    }

    /** Leaves the home tab and comes back: the new home fragment loads the devices and /brush/page. */
    private fun reloadHome(main: MainActivity, ready: (List<BaseHomeListItem>) -> Boolean): RecyclerView {
        click(main, R.id.tab_user)
        click(main, R.id.tab_home)
        var list: RecyclerView? = null
        waitUntil("home cards") {
            list = main.supportFragmentManager.findFragmentById(R.id.fragment)?.view?.findViewById(R.id.recycler_view)
            list?.adapter?.let { ready((it as HomeListAdapter).list) } == true
        }
        return list!!
    }

    /** Scrolls the home list to the card of [type] for the session at [time] and taps it. */
    private fun clickCard(list: RecyclerView, type: Int, time: Long) {
        val pos = (list.adapter as HomeListAdapter).list.indexOfFirst { it.getType() == type && it.getUserBrushInfo().time == time }
        list.scrollToPosition(pos)
        waitUntil("card $type on screen") { list.findViewHolderForAdapterPosition(pos) != null }
        list.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun <T : Activity> openCard(main: MainActivity, type: Int, cls: Class<T>): T {
        clickCard(uploadAndReload(main), type, r3)
        return follow(cls)
    }

    /** Waits for [actual] to reach [expected] (a reply to arrive), then compares, naming the difference. */
    private fun <T> settle(what: String, expected: T, actual: () -> T) {
        try {
            waitUntil(what, 8000) { actual() == expected }
        } catch (e: AssertionError) {
            assertEquals(what, expected, actual())
        }
    }

    /** Lets a reply arrive that changes nothing on screen. */
    private fun pause(ms: Long) {
        repeat((ms / 20).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /** Chart slots 0..last with zeros where nothing was brushed, as the average endpoints answer. */
    private fun <V> slots(range: IntRange, zero: V, vararg values: Pair<Int, V>): Map<Int, V> =
        range.associateWith { zero } + values

    private fun labels(a: Activity) = text(a, R.id.txt_label1) to text(a, R.id.txt_label3)
    private fun day(t: Long, pattern: String) = SimpleDateFormat(pattern).format(Date(t))
    private fun month(t: Long) = Calendar.getInstance().apply { timeInMillis = t }[Calendar.MONTH] + 1

    /** H2: brushing interval per day (hour bars), week, month and year averages, in hours and minutes. */
    @Test
    fun intervalChartShowsTheUploadedIntervals() {
        val dis = openCard(signInWithBrush(), BaseHomeListItem.TYPE_INTERVAL, BrushDisActivity::class.java)
        val chart = dis.findViewById<BrushLenVIew>(R.id.dataView)
        // Day D: the 08:15 and 20:45 sessions; the label is the opened session's own 12 h 30 min.
        settle("day chart", mapOf(8 to 38_700_000.0, 20 to 45_000_000.0)) { chart.mData.toMap() }
        assertEquals("12" to "30", labels(dis))
        assertEquals(day(r3, "yyyy-MM-dd"), text(dis, R.id.txt_time))

        click(dis, R.id.btn_left)
        settle("day before", mapOf(21 to 32_400_000.0)) { chart.mData.toMap() }
        assertEquals("9" to "0", labels(dis))
        // A day without brushing: an empty chart and zero labels.
        click(dis, R.id.btn_left)
        settle("empty day", emptyMap<Int, Double>()) { chart.mData.toMap() }
        assertEquals("0" to "0", labels(dis))

        // Week: D averages (10:45 + 12:30) / 2, D-1 9:00, the label is the mean over the 7 days.
        click(dis, R.id.tab_week)
        settle("week chart", slots(0..6, 0.0, 6 to 41_850_000.0, 5 to 32_400_000.0)) { chart.mData.toMap() }
        assertEquals("2" to "56", labels(dis))
        click(dis, R.id.bab_month)
        settle("month chart", slots(2..30, 0.0, 30 to 41_850_000.0, 29 to 32_400_000.0)) { chart.mData.toMap() }
        assertEquals("0" to "42", labels(dis))
        // Year: D's month holds four sessions, two months earlier one of 1 h.
        click(dis, R.id.tab_year)
        settle("year chart", slots(0..11, 0.0, 11 to 38_925_000.0, 9 to 3_600_000.0)) { chart.mData.toMap() }
        assertEquals("0" to "59", labels(dis))
    }

    /** H3: brushing duration per day, week, month and year, in minutes and seconds. */
    @Test
    fun durationChartShowsTheUploadedDurations() {
        val len = openCard(signInWithBrush(), BaseHomeListItem.TYPE_DURATION, BrushLenActivity::class.java)
        val chart = len.findViewById<BrushLenVIew>(R.id.dataView)
        settle("day chart", mapOf(8 to 120.0, 20 to 180.0)) { chart.mData.toMap() }
        assertEquals("2" to "30", labels(len))
        assertEquals(day(r3, "yyyy/MM/dd"), text(len, R.id.txt_time))

        click(len, R.id.tab_week)
        settle("week chart", slots(0..6, 0.0, 6 to 150.0, 5 to 140.0)) { chart.mData.toMap() }
        assertEquals("0" to "41", labels(len))
        click(len, R.id.bab_month)
        settle("month chart", slots(2..30, 0.0, 30 to 150.0, 29 to 140.0)) { chart.mData.toMap() }
        assertEquals("0" to "10", labels(len))
        click(len, R.id.tab_year)
        settle("year chart", slots(0..11, 0.0, 11 to 135.0, 9 to 60.0)) { chart.mData.toMap() }
        assertEquals("0" to "16", labels(len))
        assertEquals(app.getString(R.string.const_avg), text(len, R.id.selected_item_title_name))

        // Stepping past today: the next year is shown (D's month now first) and the arrow turns off.
        click(len, R.id.btn_right)
        settle("next year", slots(0..11, 0.0, 0 to 135.0)) { chart.mData.toMap() }
        assertFalse(len.findViewById<View>(R.id.btn_right).isEnabled)
    }

    /** H4: the force of one session (/brush/last/lidu), stepping between sessions, then the averages. */
    @Test
    fun forceChartStepsThroughSessions() {
        val eff = openCard(signInWithBrush(), BaseHomeListItem.TYPE_STRENGTH, BrushEffortsActivity::class.java)
        val curve = eff.findViewById<BrushLineVIew>(R.id.dataView)
        settle("session force", (4..19).associateWith { 3.0f }) { curve.mData.toMap() }
        assertEquals("3.0", text(eff, R.id.txt_label1))
        assertEquals("N", text(eff, R.id.txt_label2))
        assertEquals(day(r3, "yyyy/MM/dd HH:mm"), text(eff, R.id.indicator_info))
        assertFalse(eff.findViewById<View>(R.id.btn_right).isEnabled)

        click(eff, R.id.btn_left)
        settle("previous session", day(r2, "yyyy/MM/dd HH:mm")) { text(eff, R.id.indicator_info) }
        assertEquals("2.4", text(eff, R.id.txt_label1))
        click(eff, R.id.btn_right)
        settle("next session", day(r3, "yyyy/MM/dd HH:mm")) { text(eff, R.id.indicator_info) }
        click(eff, R.id.btn_right)
        settle("latest session", day(r4, "yyyy/MM/dd HH:mm")) { text(eff, R.id.indicator_info) }
        assertEquals("2.5", text(eff, R.id.txt_label1))
        // Nothing after the latest session: the server says so and the screen keeps that session.
        click(eff, R.id.btn_right)
        pause(1500)
        assertEquals(day(r4, "yyyy/MM/dd HH:mm"), text(eff, R.id.indicator_info))
        assertEquals((4..19).associateWith { 2.5f }, curve.mData.toMap())

        val bars = eff.findViewById<BrushLenVIew>(R.id.nodaydataView)
        click(eff, R.id.tab_week)
        settle("week chart", slots(0..6, 0.0, 6 to 2.7, 5 to 2.1)) { bars.mData.toMap() }
        // The averages leave out days without brushing: (2.7 + 2.1) / 2.
        assertEquals("2.4", text(eff, R.id.txt_label1))
        click(eff, R.id.bab_month)
        settle("month chart", slots(2..30, 0.0, 30 to 2.7, 29 to 2.1)) { bars.mData.toMap() }
        click(eff, R.id.tab_year)
        settle("year chart", slots(0..11, 0.0, 11 to 2.5, 9 to 1.5)) { bars.mData.toMap() }
        assertEquals("2.0", text(eff, R.id.txt_label1))
    }

    /** Taps [chart] at [x] and draws it, as the next frame would; the drawing picks the nearest point. */
    private fun tap(chart: View, x: Float) {
        val t = SystemClock.uptimeMillis()
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, chart.height / 2f, 0))
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, chart.height / 2f, 0))
        chart.draw(Canvas(Bitmap.createBitmap(chart.width, chart.height, Bitmap.Config.ARGB_8888)))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The picture of zone [i] at a level: the run cover_area_<level>_1, _1_02 ... _1_12. */
    private fun zone(level: String, i: Int) = "cover_area_${level}_1" + if (i == 0) "" else "_%02d".format(i + 1)

    private val zones = listOf(
        R.id.cover_tooth_pos_00, R.id.cover_tooth_pos_01, R.id.cover_tooth_pos_02, R.id.cover_tooth_pos_03,
        R.id.cover_tooth_pos_04, R.id.cover_tooth_pos_05, R.id.cover_tooth_pos_06, R.id.cover_tooth_pos_07,
        R.id.cover_tooth_pos_08, R.id.cover_tooth_pos_09, R.id.cover_tooth_pos_10, R.id.cover_tooth_pos_11,
    )

    /** H5: coverage per day with the tooth map of a picked session (/brush/cover), then the averages. */
    @Test
    fun coverageChartAndToothMap() {
        val cover = openCard(signInWithBrush(), BaseHomeListItem.TYPE_COVER_DATA, CoverDataActivity::class.java)
        val chart = cover.findViewById<CoverDataVIew>(R.id.coverDataView)
        settle("day chart", mapOf(8 to 55, 20 to 90)) { chart.mData.toMap() }
        assertEquals("72", text(cover, R.id.txt_value))
        waitUntil("zone coverage of the day") { cover.mCoverListData.size == 2 }

        // The leftmost point is the 08:15 session: 55 % overall, every zone in the middle band.
        tap(chart, 1f)
        assertEquals("55", text(cover, R.id.txt_value))
        assertEquals("55%", text(cover, R.id.txt_c_value))
        assertEquals(View.VISIBLE, cover.findViewById<View>(R.id.cover_area_pic).visibility)
        assertEquals("ic_cover_tooth_l", picture(cover.findViewById(R.id.cover_tooth)))
        zones.forEachIndexed { i, id -> assertEquals(zone("m", i), picture(cover.findViewById(id))) }
        tap(chart, chart.width - 1f)
        assertEquals("90%", text(cover, R.id.txt_c_value))
        assertEquals("ic_cover_tooth_h", picture(cover.findViewById(R.id.cover_tooth)))
        zones.forEachIndexed { i, id -> assertEquals(zone("h", i), picture(cover.findViewById(id))) }

        click(cover, R.id.btn_left)
        settle("day before", mapOf(21 to 70)) { chart.mData.toMap() }
        // A day without brushing offers nothing to pick: the tooth map stays hidden.
        click(cover, R.id.btn_left)
        settle("empty day", emptyMap<Int, Int>()) { chart.mData.toMap() }
        pause(500)
        tap(chart, 1f)
        assertEquals(View.GONE, cover.findViewById<View>(R.id.cover_area_pic).visibility)
        assertEquals(0, cover.mCoverListData.size)

        click(cover, R.id.tab_week)
        settle("week chart", slots(0..6, 0, 6 to 72, 5 to 70)) { chart.mData.toMap() }
        assertEquals("20", text(cover, R.id.txt_value))
        click(cover, R.id.bab_month)
        settle("month chart", slots(2..30, 0, 30 to 72, 29 to 70)) { chart.mData.toMap() }
        click(cover, R.id.tab_year)
        settle("year chart", slots(0..11, 0, 11 to 68, 9 to 50)) { chart.mData.toMap() }
        assertEquals("9", text(cover, R.id.txt_value))
    }

    /** H6: one page per brush head (/head/remaining/list), the one used last first, with its life by month. */
    @Test
    fun brushHeadLifePerHead() {
        val main = signInWithBrush()
        // Before any brushing the cards hold no session, and tapping one opens nothing.
        val empty = reloadHome(main) { it.isNotEmpty() }
        while (shadowOf(app).nextStartedActivity != null) Unit
        clickCard(empty, BaseHomeListItem.TYPE_HEAD_LEFT_TIME, 0L)
        assertNull(shadowOf(app).nextStartedActivity)

        val life = openCard(main, BaseHomeListItem.TYPE_HEAD_LEFT_TIME, BrushLefeActivity::class.java)
        settle("first head", "89") { text(life, R.id.left_time) }
        val started = Calendar.getInstance().apply { timeInMillis = r2 }
        assertEquals(app.getString(R.string.brush_st_time, started[Calendar.YEAR], started[Calendar.MONTH] + 1,
            started[Calendar.DAY_OF_MONTH]), text(life, R.id.start_time))
        assertEquals(((ShadowSystem.currentTimeMillis() - r2) / 86_400_000L).toString(), text(life, R.id.remain_days))
        assertEquals(2, life.findViewById<LinearLayout>(R.id.indicator_group).childCount)

        // Each page charts the life left at the end of each month since the head's first use.
        val now = month(ShadowSystem.currentTimeMillis())
        fun next(m: Int) = m % 12 + 1
        fun chartOf(head: String): Map<Int, Int> {
            var page: Fragment? = null
            waitUntil("page of $head") {
                page = life.supportFragmentManager.fragments.filterIsInstance<HeadRemainLifeFragment>().find {
                    it.requireArguments().getParcelable<BrushHeadRemainResult.HeadInfo>("flag_data")?.headSn == head
                }
                page?.view != null
            }
            return page!!.requireView().findViewById<CoverDataVIew>(R.id.coverDataView).mData.toMap()
        }
        assertEquals(mapOf(month(r2) to 89, now to 89), chartOf("HEAD02"))
        assertEquals(mapOf(month(old) to 95, next(month(old)) to 95, month(r1) to 92, now to 92), chartOf("HEAD01"))

        life.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("92", text(life, R.id.left_time))
        val first = Calendar.getInstance().apply { timeInMillis = old }
        assertEquals(app.getString(R.string.brush_st_time, first[Calendar.YEAR], first[Calendar.MONTH] + 1,
            first[Calendar.DAY_OF_MONTH]), text(life, R.id.start_time))
    }
}
