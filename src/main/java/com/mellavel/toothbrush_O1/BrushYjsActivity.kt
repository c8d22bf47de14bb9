/*
 * Displays a chart of the last four months of values fetched for sn, and starts two flows from its
 * buttons. onCreate lays out the screen, wires the clicks and the chart's selection listener, then
 * calls loadYjsData. The callback of loadYjsData hands the list to showYjsData, which builds the
 * axes and points. btn_ans loads questions and answers through the shared QuestionPresenter and
 * passes them to AnsActivity. btn_recode asks for a date and uploads it through the same
 * presenter, once a Wi-Fi or BLE link exists. A progress dialog covers each network call and is
 * dismissed in its callback.
 */
package com.mellavel.toothbrush_O1

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.lifecycle.lifecycleScope

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.mellavel.toothbrush_O1.pojo.SycInfoBasic
import com.mellavel.toothbrush_O1.presenter.QuestionPresenter
import com.mellavel.toothbrush_O1.services.AnsService
import com.mellavel.toothbrush_O1.services.BLeService
import com.mellavel.toothbrush_O1.utils.DeviceUtils
import com.mellavel.toothbrush_O1.utils.Log
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.mellavel.toothbrush_O1.widgets.OnSelectListener
import com.mellavel.toothbrush_O1.widgets.ToastUtils

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.ac_main_frg_main_yjs.*

import views.AutoAdaptiveSizeUtils

class BrushYjsActivity : NoTitleBarBaseActivity(), View.OnClickListener {

    var mYearSource: ArrayList<SycInfoBasic>? = null
    val mQuesPresenter = QuestionPresenter()
    /**
     * Used for both the selected point and the latest value, keeping at most one decimal, so 2.37
     * shows as "2.4" and 1.0 as "1".
     */
    val df = DecimalFormat("#.#")

    override fun onClick(v: View?) {
        if (v == btn_ans) {
            val dialog = CProgressDialog(this)
            dialog.setMessage(R.string.loading)
            dialog.show()
            mQuesPresenter.queryAnswerAndQuestion(true) {
                dialog.dismiss()
                // A null question list is treated as a failed request, while an empty one means
                // there is nothing to answer.
                if (mQuesPresenter.mQuestionDatas == null) {
                    ToastUtils.show(this, R.string.net_error)
                    return@queryAnswerAndQuestion
                }
                val list = mQuesPresenter.mQuestionDatas
                if (list!!.isEmpty()) {
                    ToastUtils.show(this, R.string.nodata)
                    return@queryAnswerAndQuestion
                }
                // The questions, the answers and sn go to AnsActivity as extras under the keys
                // "data", "answer" and "flag_sn".
                val intent = Intent(this, AnsActivity::class.java)
                intent.putParcelableArrayListExtra("data", mQuesPresenter.mQuestionDatas)
                intent.putExtra("answer", mQuesPresenter.mAnswers)
                intent.putExtra("flag_sn", sn)
                startActivity(intent)
            }
        } else if (v == btn_recode) {
            // Recording is refused unless sn is reachable over Wi-Fi or a BLE connection is
            // active.
            if (!(DeviceUtils.isWiFi(sn) || BLeService.isConnected())) {
                ToastUtils.show(this, R.string.device_not_connect_tip)
                return
            }
            openSelectBirWindow {
                // The picked date is sent as year-month-day text, built with the default locale.
                val s = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(it)
                val dialog = CProgressDialog(this)
                dialog.setMessage(R.string.dealing)
                dialog.show()
                mQuesPresenter.uploadYjsRecord(this, sn, s) { _, msg ->
                    dialog.dismiss()
                    ToastUtils.show(this, msg)
                }
            }
        }
    }

    /**
     * Shows a date picker and calls block with the chosen Date when the user confirms. Cancelling
     * or tapping outside closes it without calling block.
     */
    private fun openSelectBirWindow(block: (Date) -> Unit) {
        val pvTime: TimePickerView
        // Only the year, month and day wheels are shown, and the hour, minute and second wheels
        // are off.
        val ps = booleanArrayOf(true, true, true, false, false, false)
        val selectedDate = Calendar.getInstance()//系统当前时间
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        // Calendar months are zero-based, so the selection runs from the first day of 1900 up to
        // now and starts at the current date.
        startDate.set(1900, 0, 1)

        val contentSize = (AutoAdaptiveSizeUtils.getSizeScale(null) * 16).toInt()
        pvTime = TimePickerBuilder(this,
            OnTimeSelectListener { date, v -> block(date)

            })
            .setType(ps)
            .setCancelText(getString(R.string.const_label_cancel))
            .setSubmitText(getString(R.string.const_label_sure))
            .setContentTextSize(contentSize)
            .setTitleSize(20)
            .setLineSpacingMultiplier(2.1f)
            .setTitleText("")
            .setOutSideCancelable(true)
            .isCyclic(true)
            .setTitleColor(Color.BLACK)
            .setSubmitColor(0xFF4B4B5F.toInt())
            .setSubCalSize((AutoAdaptiveSizeUtils.getSizeScale(null) * 15).toInt())
            .setCancelColor(0xFF999999.toInt())
            .setTitleBgColor(0xFFFFFFFF.toInt())
            .setBgColor(0xFFFFFFFF.toInt())
            .setDate(selectedDate)
            .setRangDate(startDate, endDate)
            .setLabel("", "", "", "", "", "")
            .isCenterLabel(false)
            .isDialog(false)//是否显示为对话框样式
            .build()


        pvTime.show()

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.ac_main_frg_main_yjs)

        val ProportionScreen = AutoAdaptiveSizeUtils.getSizeScale(this)
        dataView.setPadding(
            (50 * ProportionScreen).toInt(), (110 * ProportionScreen).toInt(),
            (115 * ProportionScreen).toInt(), (75 * ProportionScreen).toInt()
        )

        btn_ans.setOnClickListener(this)
        btn_recode.setOnClickListener(this)

        mYearSource = intent.getParcelableArrayListExtra("data")


        // Touching a chart point shows that point's y value in txt_value, replacing the latest
        // value written by showYjsData.
        dataView.setOnSelectListener(object : OnSelectListener {
            override fun select(x: Float, y: Float, xData: Int, yData: Float) {
                Log.i("des", "yData$yData")
                txt_value.text = df.format(yData)
            }
        })

        var str = getString(R.string.brush_yjs_about_des_1)
        str += getString(R.string.brush_yjs_about_des_2)
        str += getString(R.string.brush_yjs_about_des_3)
        txt_des1.text = str
        txt_des2.text = getString(R.string.brush_yjs_about_des_4)
        txt_des3.text = getString(R.string.brush_yjs_about_des_5)
        txt_des4.text = getString(R.string.brush_yjs_about_des_6)
        txt_des5.text = getString(R.string.brush_yjs_about_des_7)
        txt_des6.text = getString(R.string.brush_yjs_about_des_8)

        loadYjsData()
    }

    /**
     * Starts the fetch once the activity is at least created. A null result from the service
     * leaves the chart and value empty.
     */
    private fun loadYjsData() = lifecycleScope.launchWhenCreated {
        val service = AnsService()
        service.getYjsDataDetail(sn) {
            it?.let {
                showYjsData(it)
            }
        }
    }

    /**
     * Builds the month axis and a fixed 0 to 3 y axis, then maps the last four entries of yjsData
     * onto the four months.
     */
    internal fun showYjsData(yjsData: List<Int>) {
        val mData = LinkedHashMap<Int, Double>()
        val mXSign = ArrayList<Int>(4)
        val mXdisplay = ArrayList<String>(4)
        val cal = Calendar.getInstance()
        cal.timeInMillis = System.currentTimeMillis()
        // Calendar months are zero-based, so one is added to get 1 to 12.
        var month = cal[Calendar.MONTH] + 1
        //最近4个月，从当前月往前取
        for (i in 0..3) {
            // Wraps past January. In February the loop collects 2 and 1, then resets 0 to 12 and
            // collects 12 and 11.
            if (month == 0) {
                month = 12
            }
            mXSign.add(month)
            mXdisplay.add(month.toString())
            month--
        }
        //数据反序
        mXSign.reverse()
        mXdisplay.reverse()

        //y轴数据
        val mYSign: ArrayList<Float> = ArrayList(3)
        mYSign.add(0f)
        mYSign.add(1f)
        mYSign.add(2f)
        mYSign.add(3f)
        //y轴数据显示
        val mYdisplay: ArrayList<String> = ArrayList(3)
        val unit = getString(R.string.home_item_estimate_degree_of_calculi_unit)
        mYdisplay.add("0$unit")
        mYdisplay.add("1$unit")
        mYdisplay.add("2$unit")
        mYdisplay.add("3$unit")

        //设置数据显示
        dataView.setSign(mXSign, mXdisplay, mYSign, mYdisplay)

        for (i in mXSign.indices) {
            try {
                // The i-th month takes the entry four from the end plus i, so the newest value
                // lands on the current month. With only two entries, j is -2 and -1 for the first
                // two months, so the index throws and they get 0.0. Entries 0 and 1 then fill the
                // last two months.
                val j = yjsData.size - 4 + i
                mData[mXSign[i]] = yjsData[j].toDouble()
            } catch (e: Exception) {
                mData[mXSign[i]] = 0.0
            }
        }
        //获取最新的yjs
        val nowYjs = yjsData.lastOrNull()?:0.0

        txt_value.text = df?.format(nowYjs)
        dataView.setData(mData)
    }


}
