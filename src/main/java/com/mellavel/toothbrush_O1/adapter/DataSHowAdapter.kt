package com.mellavel.toothbrush_O1.adapter

import android.content.Context
import android.view.View
import com.mellavel.toothbrush_O1.GApplication
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.pojo.DataShowStatus
import com.mellavel.toothbrush_O1.pojo.home.DataShowEntity
import com.mellavel.toothbrush_O1.utils.OrmShared
import views.AutoAdaptiveCheckBox
import views.AutoAdaptiveSizeTextView

class DataSHowAdapter(context: Context, val list: List<DataShowEntity>, val sn: String, dataSHow: DataShowStatus) :
    BaseAdapter<DataShowEntity>(context, list) {

    var mDataSHow: DataShowStatus = dataSHow

    fun setDataSHow(dataSHow: DataShowStatus) {
        mDataSHow = dataSHow
        this.notifyDataSetChanged()
    }

    override fun getItemHolder(viewType: Int): BaseAdapter<DataShowEntity>.ItemHolder {
        return Holder()
    }

    /**
     * Maps the row's data type (1 to 7) to its visibility flag. An unknown type, an out-of-range
     * position or a null type gives false.
     */
    fun getStatus(position: Int): Boolean {

        return list.getOrNull(position)?.getDataType().let { type ->
            when (type) {
                1 -> mDataSHow.getCoverArea()
                2 -> mDataSHow.getBrushDuration()
                3 -> mDataSHow.getBrushInterval()
                4 -> mDataSHow.getBrushStrength()
                5 -> mDataSHow.getBrushHeadLeftTime()
                6 -> mDataSHow.getToothSolidDegree()
                7 -> mDataSHow.getPeriodHealth()
                else -> false
            }
        }
    }

    inner class Holder : BaseAdapter<DataShowEntity>.ItemHolder(R.layout.ac_data_show_item), View.OnClickListener {

        override fun refreshData(data: DataShowEntity?) {
            data?.apply {
                itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_name).setText(this.getResId())
                itemView.findViewById<AutoAdaptiveCheckBox>(R.id.ck_item).isChecked = getStatus(adapterPosition)
                // The listener is set again on every bind, which is harmless because it is always
                // this holder.
                itemView.setOnClickListener(this@Holder)
            }
        }

        override fun onClick(v: View?) {
            // The callback runs before the flag is toggled, so it still sees the old state.
            mItemClickCallback?.invoke(adapterPosition)
            GApplication.instance().localShared.apply {

                // An unknown type toggles nothing, but the list still redraws and the config is
                // saved again.
                list.getOrNull(adapterPosition)?.getDataType()?.let {
                    when (it) {
                        1 -> mDataSHow.setCoverArea(!mDataSHow.getCoverArea())
                        2 -> mDataSHow.setBrushDuration(!mDataSHow.getBrushDuration())
                        3 -> mDataSHow.setBrushInterval(!mDataSHow.getBrushInterval())
                        4 -> mDataSHow.setBrushStrength(!mDataSHow.getBrushStrength())
                        5 -> mDataSHow.setBrushHeadLeftTime(!mDataSHow.getBrushHeadLeftTime())
                        6 -> mDataSHow.setToothSolidDegree(!mDataSHow.getToothSolidDegree())
                        7 -> mDataSHow.setPeriodHealth(!mDataSHow.getPeriodHealth())
                        else -> null
                    }
                }
                // All rows are redrawn because only mDataSHow changed, not the list. The flags are
                // then saved under this sn, so each device keeps its own settings.
                this@DataSHowAdapter.notifyDataSetChanged()
                OrmShared(mContext).setShowDataConfig(sn, mDataSHow)
            }
        }
    }

    var mItemClickCallback: ((Int) -> Unit)? = null

}
