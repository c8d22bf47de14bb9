/*
 * Shows a list of yes/no questions, each row with a 1-based number, the question's descriptionZH
 * text and two radio buttons that mirror the question's isChecked flag. refreshData draws a row
 * from its question, while the listeners set up in Holder's init write each tap back into the
 * adapter's question list and then call checkClicked, so the list holds the latest answers.
 */
package com.mellavel.toothbrush_O1.adapter

import android.content.Context
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.pojo.QuestionResp
import views.AutoAdaptiveRadioButton
import views.AutoAdaptiveSizeTextView

open class AnsAdapter(context: Context, datas: List<QuestionResp.Question>) :
    BaseAdapter<QuestionResp.Question>(context, datas) {
    override fun getItemHolder(viewType: Int): BaseAdapter<QuestionResp.Question>.ItemHolder {
        return Holder()
    }

    /**
     * Hook called after every yes or no tap, once isChecked has already been updated; it does
     * nothing here, and subclasses can override it.
     */
    open fun checkClicked(){

    }

    inner class Holder : BaseAdapter<QuestionResp.Question>.ItemHolder(R.layout.ac_asw_item) {

        override fun refreshData(data: QuestionResp.Question?) {
            itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_order).text =
                (this@Holder.adapterPosition + 1).toString() + "."
            var questionData:QuestionResp.Question? = data as QuestionResp.Question
            val txtQuestion: AutoAdaptiveSizeTextView = itemView.findViewById(R.id.txt_title) as AutoAdaptiveSizeTextView
            txtQuestion.text = questionData?.descriptionZH
            // A null isChecked leaves both buttons unchecked, because neither true == null nor
            // false == null holds; true checks only ck_y and false checks only ck_n.
            itemView.findViewById<AutoAdaptiveRadioButton>(R.id.ck_y).isChecked = true == data?.isChecked
            itemView.findViewById<AutoAdaptiveRadioButton>(R.id.ck_n).isChecked = false == data?.isChecked
        }

        init {
            itemView.findViewById<AutoAdaptiveRadioButton>(R.id.ck_y).setOnClickListener {
                if (itemView.findViewById<AutoAdaptiveRadioButton>(R.id.ck_y).isChecked) {
                    itemView.findViewById<AutoAdaptiveRadioButton>(R.id.ck_n).isChecked = false
                }
                // Stores the yes button's own state, so a checked ck_y records isChecked as true.
                datas[adapterPosition].isChecked =
                    itemView.findViewById<AutoAdaptiveRadioButton>(R.id.ck_y).isChecked
                checkClicked()
            }
            itemView.findViewById<AutoAdaptiveRadioButton>(R.id.ck_n).setOnClickListener {
                if (itemView.findViewById<AutoAdaptiveRadioButton>(R.id.ck_n).isChecked) {
                    itemView.findViewById<AutoAdaptiveRadioButton>(R.id.ck_y).isChecked = false
                }
                // Negated because this is the no button, so a checked ck_n records false.
                datas[adapterPosition].isChecked =
                    !itemView.findViewById<AutoAdaptiveRadioButton>(R.id.ck_n).isChecked
                checkClicked()
            }
        }
    }
}
