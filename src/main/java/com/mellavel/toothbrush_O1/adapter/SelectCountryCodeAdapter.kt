package com.mellavel.toothbrush_O1.adapter

import android.content.Context
import android.view.View
import com.mellavel.toothbrush_O1.GApplication
import com.mellavel.toothbrush_O1.R
import views.AutoAdaptiveSizeImageView
import views.AutoAdaptiveSizeTextView

open class SelectCountryCodeAdapter(context: Context, datas: List<Map<String, Any>>) :
    BaseAdapter<Map<String, Any>>(context, datas) {
    /**
     * -1 means no row is selected. Setting this value redraws every row.
     */
    var selectIndex = -1
        set(index) {
            field = index
            notifyDataSetChanged()
        }

    /** The name entry shown: "zh" for languageType 1, "en" otherwise. */
    private val nameKey = if (GApplication.instance().getLanguageType() == 1) "zh" else "en"

    override fun getItemHolder(viewType: Int): ItemHolder {
        return Holder()
    }

    /**
     * This hook for subclasses runs after selectIndex has already moved to the clicked row.
     */
    open fun itemClick(index: Int) {}


    inner class Holder : BaseAdapter<Map<String, Any>>.ItemHolder(R.layout.ac_select_coun_code_item) {

        init {
            itemView.setOnClickListener {
                // Read once: selectIndex's notifyDataSetChanged leaves adapterPosition at
                // NO_POSITION until the next layout.
                val position = adapterPosition
                selectIndex = position
                itemClick(position)
                notifyDataSetChanged()
            }
        }

        /**
         * The name comes from the nameKey entry, and the code is shown with a "+" prefix. Only the
         * selected row shows the check mark.
         */
        override fun refreshData(data: Map<String, Any>) {
            (itemView.findViewById<View>(R.id.txt_country_name) as AutoAdaptiveSizeTextView).text =
                data[nameKey].toString()
            (itemView.findViewById<View>(R.id.txt_countrycode) as AutoAdaptiveSizeTextView).text =
                "+" + data["code"]
            itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.ck_status).visibility =
                if (selectIndex == adapterPosition) View.VISIBLE else View.INVISIBLE
        }
    }
}
