/*
 * Lets the user pick a year on a wheel and send it for the current device serial. initYear fills
 * the wheel with the last 80 years up to the current one and preselects the value that
 * WiFiCommData has cached for this serial. Tapping the setting button runs changeYear, which maps
 * the wheel position back to a year through mYearList and sends it with SystemPresenter. On
 * success it writes the year into the cached info, so the next opening preselects it.
 */
package com.mellavel.toothbrush_O1

import android.os.Bundle
import android.view.View
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.CommResult
import com.mellavel.toothbrush_O1.presenter.SystemPresenter
import com.mellavel.toothbrush_O1.utils.WiFiCommData
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import java.util.ArrayList
import java.util.Calendar
import views.AutoAdaptiveSizeTextView

class BirthYearSettingActivity : NoTitleBarBaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_mine_acc_set_birth_year)
        findViewById<AutoAdaptiveSizeTextView>(R.id.btn_setting).setOnClickListener(this)
        initYear()
    }

    /**
     * Holds the years in the same order as the wheel's strings, so a wheel index gives the year
     * directly; initYear fills it once.
     */
    private val mYearList = ArrayList<Int>()

    private fun initYear() {
        // selectable range: the last 80 years up to the current year
        val start = 80
        val sList = ArrayList<String>(start + 1)
        val yList = ArrayList<Int>(start + 1)
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        // The range is inclusive and gives 81 entries: with current year Y it runs from Y-80 at
        // index 0 to Y at index 80.
        for (i in year - start..year) {
            yList.add(i)
            sList.add(i.toString() + "")
        }
        mYearList.addAll(yList)
        val sn = sn
        var selRes = 0
        val info = WiFiCommData.getWiFiBrushInfo(sn)
        if (null != info) {
            val cYear = info.age
            // A cached value found in the list selects its position, e.g. Y-30 gives index 50; a
            // value outside the range, or no cached info, selects the current year.
            selRes = yList.indexOf(cYear)
            if (selRes < 0) selRes = sList.size - 1
        } else {
            selRes = sList.size - 1
        }

        val wyear = findViewById<WheelView>(R.id.v_wheel_year)
        wyear.setAdapter(ArrayWheelAdapter(sList))
        wyear.setTextSize(15f)
        wyear.setTextColorCenter(resources.getColor(R.color.black))
        wyear.setDividerColor(resources.getColor(R.color.white_f7))
        wyear.setLineSpacingMultiplier(2f)
        wyear.setCyclic(false)
        wyear.currentItem = if ((selRes in 0..<sList.size)) selRes else 0
    }

    override fun onClick(v: View?) {
        if (v?.id == com.mellavel.toothbrush2.R.id.btn_setting) {
            changeYear()
        }
    }

    private fun changeYear() {
        val wheelView = findViewById<WheelView>(R.id.v_wheel_year)
        val index: Int = wheelView.currentItem
        // Returns without sending a request when the wheel position has no matching year.
        if (index !in 0 ..< mYearList.size) {
            return
        }
        val sn = sn
        val altYear = mYearList[index]

        val wait = CProgressDialog(this)
        wait.setMessage(R.string.setting)
        wait.showDelay(350)

        val presenter = SystemPresenter()
        presenter.setWiFiYear(sn, altYear, object : ResultCallBack<BaseNetResponseData<CommResult>>() {
            override fun call(code: Int, result: BaseNetResponseData<CommResult>?) {
                // The dialog is closed first, so it goes away on both success and failure.
                wait.dismiss()
                if (null != result && result.success) {
                    val info = WiFiCommData.getWiFiBrushInfo(sn)
                    // Only the local cache is updated, and only after the server reports success.
                    info?.age = (altYear)
                    app.showToast(R.string.settingcomplete)
                } else {
                    app.showToast(R.string.settingfail)
                }
            }
        })
    }
}
