/*
 * Shows a list of questions whose answers arrive with the launching intent, and submits them. The
 * "answer" extra is a comma-separated string matched to the questions by position, with "1"
 * marking a question as checked. Each tap in the adapter calls checkClicked, which enables the
 * submit button only once every question has an answer. Submitting goes through QuestionPresenter
 * while a progress dialog is shown. On success, a first-time submission records a show-data status
 * for the serial and opens BrushYjsActivity, any other submission shows a toast, and in both cases
 * the screen closes.
 */
package com.mellavel.toothbrush_O1

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.mellavel.toothbrush_O1.adapter.AnsAdapter
import com.mellavel.toothbrush_O1.pojo.DataShowStatus
import com.mellavel.toothbrush_O1.pojo.QuestionResp
import com.mellavel.toothbrush_O1.presenter.QuestionPresenter
import com.mellavel.toothbrush_O1.utils.BusEvent
import com.mellavel.toothbrush_O1.utils.EventBus
import com.mellavel.toothbrush_O1.utils.OrmShared
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.mellavel.toothbrush_O1.widgets.ToastUtils
import kotlinx.android.synthetic.main.ac_asw.*

class AnsActivity:NoTitleBarBaseActivity() {
    val mPresenter:QuestionPresenter = QuestionPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_asw)
        recycler.setHasFixedSize(true)
        recycler.layoutManager = LinearLayoutManager(this)
        val data = intent.getParcelableArrayListExtra<QuestionResp.Question>("data")
        val answer = intent.getStringExtra("answer")!!.split(",")
        // Answers are applied only when there are at least as many entries as questions; with
        // fewer entries, each question keeps the isChecked it arrived with. Example: "1,0" against
        // two questions checks the first question and unchecks the second.
        if(answer.size >= data!!.size){
            data.forEachIndexed { index, question ->
                question.isChecked = answer[index] == "1"
            }
        }
        recycler.adapter = object : AnsAdapter(this, data) {
            override fun checkClicked() {
                checkSelectedAll(data)
            }
        }
        btn_submit.setOnClickListener {
            val sn = sn
            val isFirst = intent?.getBooleanExtra("isFirst", false)?:false
            val progressDialog = CProgressDialog(this).apply { setMessage(R.string.submiting);show() }
            mPresenter.submit(this,isFirst,sn,data) {
                progressDialog.dismiss()
                if(it){
                    if(isFirst){
                        saveDataShowStatus(sn)
                        val yjsIntent = Intent(this, BrushYjsActivity::class.java)
                        yjsIntent.putExtra("flag_sn", sn)
                        startActivity(yjsIntent)
                    } else {
                        ToastUtils.show(this,R.string.submsuc)
                    }
                    finish()
                }
            }
        }
        // Sets the button's starting state from the prefilled answers before any tap happens.
        checkSelectedAll(data)
    }
    fun checkSelectedAll(datas:ArrayList<QuestionResp.Question>) {
        // find returns the first question with no answer, so the button is enabled only when that
        // search yields null.
        btn_submit.isEnabled = datas.find { it.isChecked == null } == null
    }

    private fun saveDataShowStatus(sn: String) {
        val getShareUtil = OrmShared(this)
        var status = getShareUtil.getShowDataConfig(sn)
        if (status == null) {
            status = DataShowStatus()
        }
        // Any stored status for this serial is kept and only its dental calculus field is changed;
        // SHOW_DATA_CHANGED then tells subscribers to reload.
        status.dentalCalculusStatus = "2"
        getShareUtil.setShowDataConfig(sn, status)
        EventBus.post(EventBus.EventObject(BusEvent.SHOW_DATA_CHANGED, null))
    }
}
