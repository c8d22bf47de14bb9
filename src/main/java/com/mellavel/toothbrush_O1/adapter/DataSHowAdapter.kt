/*
 * Lists data items that a user can show or hide. Each row is a checkbox whose state comes from one
 * flag of a DataShowStatus, chosen by the item's dataType. Tapping a row fires mItemClickCallback,
 * flips that flag, redraws every row and saves the whole status through OrmShared under the sn
 * key. The status object is therefore the single state that drawing and saving share. setDataSHow
 * swaps in another status and redraws.
 */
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

    /**
     * Holds the same instance that was passed in or set, not a copy, so row taps also change the
     * caller's object.
     */
    var mDataSHow: DataShowStatus = dataSHow

    fun setDataSHow(dataSHow: DataShowStatus) {
        mDataSHow = dataSHow
        this.notifyDataSetChanged()
    }

    override fun getItemHolder(viewType: Int): BaseAdapter<DataShowEntity>.ItemHolder {
        return Holder()
    }

    /**
     * Maps dataType 1 to 7 onto the seven flags; for example, type 3 reads brushInterval. A
     * position outside the list gives a null type, which reaches the else branch and yields false,
     * as does any other type.
     */
    fun getStatus(position: Int): Boolean {

        return list.getOrNull(position)?.dataType.let { type ->
            when (type) {
                1 -> mDataSHow.coverArea
                2 -> mDataSHow.brushDuration
                3 -> mDataSHow.brushInterval
                4 -> mDataSHow.brushStrength
                5 -> mDataSHow.brushHeadLeftTime
                6 -> mDataSHow.toothSolidDegree
                7 -> mDataSHow.periodHealth
                else -> false
            }
        }
    }

    inner class Holder : BaseAdapter<DataShowEntity>.ItemHolder(R.layout.ac_data_show_item), View.OnClickListener {

        override fun refreshData(data: DataShowEntity?) {
            data?.apply {
                itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_name).setText(this.resId)
                // Reads the flag by adapterPosition rather than from data, so the checkbox follows
                // mDataSHow.
                itemView.findViewById<AutoAdaptiveCheckBox>(R.id.ck_item).isChecked = getStatus(adapterPosition)
                itemView.setOnClickListener(this@Holder)
            }
        }

        override fun onClick(v: View?) {
            // Runs before the flag flips, so the callback sees the old state.
            mItemClickCallback?.invoke(adapterPosition)
            GApplication.instance().getLocalShared().apply {

                // An unknown dataType toggles nothing, but the rows are still redrawn and the
                // status is still saved.
                list.getOrNull(adapterPosition)?.dataType?.let {
                    when (it) {
                        1 -> { mDataSHow.coverArea = !mDataSHow.coverArea }
                        2 -> { mDataSHow.brushDuration = !mDataSHow.brushDuration }
                        3 -> { mDataSHow.brushInterval = !mDataSHow.brushInterval }
                        4 -> { mDataSHow.brushStrength = !mDataSHow.brushStrength }
                        5 -> { mDataSHow.brushHeadLeftTime = !mDataSHow.brushHeadLeftTime }
                        6 -> { mDataSHow.toothSolidDegree = !mDataSHow.toothSolidDegree }
                        7 -> { mDataSHow.periodHealth = !mDataSHow.periodHealth }
                        else -> null
                    }
                }
                this@DataSHowAdapter.notifyDataSetChanged()
                OrmShared(mContext).setShowDataConfig(sn, mDataSHow)
            }
        }
    }

    /**
     * Optional listener that receives the tapped row's position; when it is null, no callback
     * runs.
     */
    var mItemClickCallback: ((Int) -> Unit)? = null

}
