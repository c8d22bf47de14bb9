/*
 * Shows the remaining life of each brush head for the current device serial as swipeable pages.
 * The screen closes at once unless the "data" extra holds a non-empty list. Otherwise loadData
 * fetches head records through MainTabPresenter, hands them to LifeAdapter for one
 * HeadRemainLifeFragment per head, and copies them into mBrushHeadList. That list is indexed by
 * page position for the first head shown after loading and in the page listener, which moves the
 * indicator dot and refreshes the text fields through changeHeadInfo.
 */
package com.mellavel.toothbrush_O1

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.mellavel.toothbrush_O1.fragments.HeadRemainLifeFragment
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.SycInfoBasic
import com.mellavel.toothbrush_O1.pojo.result.BrushHeadRemainResult
import com.mellavel.toothbrush_O1.presenter.MainTabPresenter
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import java.util.ArrayList
import java.util.Calendar
import views.AutoAdaptiveSizeTextView

class BrushLefeActivity : NoTitleBarBaseActivity() {
    private var mYearSource: ArrayList<SycInfoBasic>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_main_brush_lefe)
        mYearSource = intent.getParcelableArrayListExtra("data")
        // A missing extra yields null, and an empty list also counts as no data; either one ends
        // the screen before any request is made.
        if (mYearSource == null || mYearSource!!.isEmpty()) {
            finish()
            return
        }
        // Clears the three text fields, so nothing shows until the first head's data arrives.
        findViewById<AutoAdaptiveSizeTextView>(R.id.start_time).setText("")
        findViewById<AutoAdaptiveSizeTextView>(R.id.remain_days).setText("")
        findViewById<AutoAdaptiveSizeTextView>(R.id.left_time).setText("")
        loadData()
        findViewById<ViewPager>(R.id.view_pager).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Every dot is re-enabled and then only the selected page's dot is disabled, the
                // same marking that addIndicatorView gives the first dot.
                for (i in 0 ..< findViewById<LinearLayout>(R.id.indicator_group).childCount) {
                    findViewById<LinearLayout>(R.id.indicator_group).getChildAt(i).setEnabled(true)
                }
                findViewById<LinearLayout>(R.id.indicator_group).getChildAt(position).setEnabled(false)
                val element: BrushHeadRemainResult.HeadInfo =
                    mBrushHeadList[position]
                // Shows the last value of remaining, or 0.0 when that list is null or empty.
                changeHeadInfo(element.startTime, element.remaining?.lastOrNull() ?: 0.0)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
    }
    /**
     * Filled in the same order as the adapter's list, so a page position indexes the head shown on
     * that page.
     */
    val mBrushHeadList = ArrayList<BrushHeadRemainResult.HeadInfo>()
    private fun loadData() {
        val wait = CProgressDialog(this)
        wait.setMessage(R.string.loading)
        wait.showDelay(350)
        val sn: String = sn
        MainTabPresenter.getBrushHeadRemain(sn, object : ResultCallBack<BrushHeadRemainResult>() {
            override fun call(code: Int, result: BrushHeadRemainResult?) {
                wait.dismiss()
                // success is compared with true, so a null flag counts as failure.
                if (null != result && result.success == true) {
                    if (null != result.data && !result.data!!.isEmpty()) {
                        val pagerAdapter = LifeAdapter(
                            supportFragmentManager,
                            result.data!!
                        )
                        findViewById<ViewPager>(R.id.view_pager).setAdapter(pagerAdapter)
                        mBrushHeadList.addAll(result.data!!)
                        val size: Int = result.data?.size ?: 0
                        if (size > 1) {
                            addIndicatorView(size)
                        }
                        if (size > 0) {
                            val element = result.data!![0]
                            changeHeadInfo(element.startTime, element.remaining?.lastOrNull() ?: 0.0)
                        }
                        // Returning here skips the toast. A failed request or empty data falls
                        // through and shows the server message, if there is one.
                        return
                    }
                }
                result?.message?.let {
                    app.showToast(
                        it
                    )
                }
            }

        })
    }

    fun changeHeadInfo(lastTime: Long, remaining: Double) {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = lastTime
        // lastTime is in epoch milliseconds. Calendar.MONTH counts from zero, so one is added for
        // display.
        findViewById<AutoAdaptiveSizeTextView>(R.id.start_time).text =
            getString(
                R.string.brush_st_time, calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1,
                calendar[Calendar.DAY_OF_MONTH]
            )
        // Shows the whole days elapsed since lastTime, truncated by integer division by 86,400,000
        // ms; e.g. 3 days and 5 hours shows 3.
        findViewById<AutoAdaptiveSizeTextView>(R.id.remain_days).text =
            ((System.currentTimeMillis() - lastTime) / (24 * 60 * 60 * 1000)).toString()
        // toLong truncates toward zero, e.g. 12.9 shows 12.
        findViewById<AutoAdaptiveSizeTextView>(R.id.left_time).text = remaining.toLong()
            .toString()
    }

    fun addIndicatorView(cSize: Int) {
        // Removing the old dots first keeps a later call from adding a second set.
        findViewById<LinearLayout>(R.id.indicator_group).removeAllViews()
        // Converts 8 dp to pixels, e.g. 16 px at density 2.0; the same params object is reused for
        // every dot.
        val indicatorMargin = (resources.displayMetrics.density * 8).toInt() //间隔
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.leftMargin = indicatorMargin

        for (i in 0..<cSize) {
            val view = ImageView(this)
            view.setImageResource(R.drawable.bg_brush_head_life_indicator)
            findViewById<LinearLayout>(R.id.indicator_group).addView(view, params)
        }
        findViewById<LinearLayout>(R.id.indicator_group).getChildAt(0).setEnabled(false)
    }

    /**
     * Builds each page's fragment from the head at that position; the page count equals the list
     * size.
     */
    class LifeAdapter(fm: FragmentManager, val list: List<BrushHeadRemainResult.HeadInfo>) :
        FragmentStatePagerAdapter(
            fm
        ) {
        override fun getItem(position: Int): Fragment {
            return HeadRemainLifeFragment.newInstance(list.get(position))
        }

        override fun getCount(): Int {
            return list.size
        }
    }
}
