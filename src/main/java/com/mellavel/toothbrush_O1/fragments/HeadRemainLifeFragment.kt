/*
 * Shows a brush head's remaining life as a month-by-percent chart in a CoverDataVIew. It reads a
 * HeadInfo from the arguments, which newInstance stores under "flag_data". onCreateView inflates
 * the layout, scales the padding and sets labels. When remaining values exist it hands them to
 * initData, which builds month axis labels, a fixed 0/50/100 percent axis and a month-to-value
 * map.
 */
package com.mellavel.toothbrush_O1.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.pojo.result.BrushHeadRemainResult
import com.mellavel.toothbrush_O1.widgets.CoverDataVIew

import java.util.ArrayList
import java.util.Calendar
import java.util.LinkedHashMap

import views.AutoAdaptiveSizeUtils

class HeadRemainLifeFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_brush_head_remain_life, container, false)
        val coverDataView: CoverDataVIew = view.findViewById(com.mellavel.toothbrush2.R.id.coverDataView)
        // Padding values are multiplied by the device factor; for example, a scale of 1.5 makes
        // the left padding 195.
        val scale = AutoAdaptiveSizeUtils.getSizeScale(ctx)
        coverDataView.setClickabel(false)
        coverDataView.setAutoDrawStart(true)
        coverDataView.setPadding(
            (130 * scale).toInt(),
            (110 * scale).toInt(),
            (155 * scale).toInt(),
            (75 * scale).toInt(),
        )
        coverDataView.setOnShowDataLabel(object : CoverDataVIew.OnShowDataLabel {
            override fun show(xData: Int, yData: Int): String {
                // Each point label is the y value followed by a percent sign, and the x value is
                // ignored.
                return "$yData%"
            }
        })
        safeArguments.getParcelable<BrushHeadRemainResult.HeadInfo>("flag_data")?.let {
            val data = it.remaining
            // The chart gets no data when remaining is null or empty.
            if (data != null && data.isNotEmpty()) {
                initData(coverDataView, data, it.startTime)
            }
        }
        return view
    }

    companion object {
        fun newInstance(data: BrushHeadRemainResult.HeadInfo) =
            HeadRemainLifeFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("flag_data", data)
                }
            }
    }

    private fun initData(coverDataView: CoverDataVIew, data: DoubleArray, startTime: Long) {
        val month = Calendar.getInstance().get(Calendar.MONTH) + 1
        val xShow: MutableList<Int> = ArrayList(data.size)
        val xShowStr: MutableList<String> = ArrayList(data.size)
        // x axis: the last data.size months, ending with the current month
        var startTime = (month - data.size + 12) % 12
        val verData: MutableMap<Int, Int> = LinkedHashMap()
        for (i in data.indices) {
            startTime = startTime % 12 + 1
            xShow.add(startTime)
            xShowStr.add(startTime.toString())
            // Values are truncated to Int, so 87.9 becomes 87. The LinkedHashMap keeps insertion
            // order, so the months stay in axis order.
            verData[startTime] = data[i].toInt()
        }
        val yShowData: MutableList<Int> = ArrayList(3)
        yShowData.add(0)
        yShowData.add(50)
        yShowData.add(100)
        val yShowDataStr: MutableList<String> = ArrayList(3)
        yShowDataStr.add("0%")
        yShowDataStr.add("50%")
        yShowDataStr.add("100%")
        coverDataView.setAverageMode()
        coverDataView.setSign(xShow, xShowStr, yShowData, yShowDataStr)
        coverDataView.setData(verData)
    }
}
