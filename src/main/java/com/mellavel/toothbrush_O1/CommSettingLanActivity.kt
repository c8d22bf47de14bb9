/*
 * Shows a list of seven languages and a check mark for the one saved in localShared. Tapping a
 * language sends it to the server through UserPresenter.updateLanguage. Only a successful result
 * saves the new type and restarts the app from MainActivity. Each check-mark view carries its
 * language type code (1 to 7) as its tag. onCreate uses that tag to find which mark to show, and
 * confirm receives the same code with the matching view.
 */
package com.mellavel.toothbrush_O1

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.result.BaseResult
import com.mellavel.toothbrush_O1.presenter.UserPresenter
import com.mellavel.toothbrush_O1.utils.Constants
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.mellavel.toothbrush_O1.widgets.TDialog

class CommSettingLanActivity : NoTitleBarBaseActivity(), View.OnClickListener {

    private lateinit var mChineseChecked:View
    private lateinit var mJpChecked:View
    private lateinit var mKoreanChecked:View
    private lateinit var mGermanChecked:View

    private lateinit var mFrenchChecked:View
    private val mPresenter=UserPresenter()
    private lateinit var mChineseChecked2: View
    private lateinit var mEnglishChecked: View
    /**
     * Holds every check-mark view so that resetChecked can hide all of them before one is shown.
     */
    private val mCheckedViews= arrayListOf<View>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_mine_ac_comm_set_lan)
        findViewById<View>(R.id.item_chinese).setOnClickListener(this)
        findViewById<View>(R.id.item_english).setOnClickListener(this)
        findViewById<View>(R.id.item_chinese2).setOnClickListener(this)
        findViewById<View>(R.id.item_japanese).setOnClickListener(this)
        findViewById<View>(R.id.item_korean).setOnClickListener(this)
        findViewById<View>(R.id.item_german).setOnClickListener(this)
        findViewById<View>(R.id.item_french).setOnClickListener(this)
        mChineseChecked=findViewById(R.id.item_chinese_checked)
        // The tag values match the codes passed to confirm in onClick. For example, German is 6
        // here and in confirm(6, mGermanChecked).
        mChineseChecked.tag=1
        mEnglishChecked =findViewById(R.id.item_english_checked)
        mEnglishChecked.tag=3
        mChineseChecked2 =findViewById(R.id.item_chinese2_checked)
        mChineseChecked2.tag=2
        mJpChecked=findViewById(R.id.item_japanese_checked)
        mJpChecked.tag=4
        mKoreanChecked=findViewById(R.id.item_korean_checked)
        mKoreanChecked.tag=5
        mGermanChecked=findViewById(R.id.item_german_checked)
        mGermanChecked.tag=6
        mFrenchChecked=findViewById(R.id.item_french_checked)
        mFrenchChecked.tag=7
        mCheckedViews.add(mChineseChecked)
        mCheckedViews.add(mChineseChecked2)
        mCheckedViews.add(mJpChecked)
        mCheckedViews.add(mKoreanChecked)
        mCheckedViews.add(mGermanChecked)
        mCheckedViews.add(mFrenchChecked)
        mCheckedViews.add(mEnglishChecked)
        resetChecked()
        val type=localShared.getLanguageType()
        // A stored type of -1 means nothing is saved, and Chinese (type 1) is marked by default.
        // Otherwise the loop compares each boxed tag with the stored Int by value. If a saved type
        // matches no tag, no mark is shown.
        if(type!=-1){
            for(v in mCheckedViews){
                if(v.tag==type){
                    v.visibility=View.VISIBLE
                    break
                }
            }
        }else{
            mChineseChecked.visibility=View.VISIBLE
        }
    }

    fun resetChecked(){
        mCheckedViews.forEach {
            it.visibility=View.GONE
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.item_chinese ->{
                confirm(1, mChineseChecked)
            }
            R.id.item_chinese2 ->{
                confirm(2, mChineseChecked2)
            }
            R.id.item_english ->{
                confirm(3, mEnglishChecked)
            }
            R.id.item_japanese ->{
                confirm(4, mJpChecked)
            }
            R.id.item_korean ->{
                confirm(5, mKoreanChecked)
            }
            R.id.item_german ->{
                confirm(6, mGermanChecked)
            }
            R.id.item_french ->{
                confirm(7, mFrenchChecked)
            }
        }
    }

    /**
     * Shows a progress dialog while the request runs and dismisses it in the callback whichever
     * way it ends. Constants.LanguageType.convertType turns the local code into the value sent to
     * the server. On failure the marks and the stored type stay as they were, and only a toast
     * appears.
     */
    private fun confirm(type:Int, view: View){
        val dialog= CProgressDialog(this)
        dialog.setMessage(R.string.dealing)
        dialog.show()
        mPresenter.updateLanguage(Constants.LanguageType.convertType(type),object :ResultCallBack<BaseResult>(){
            override fun call(code: Int, result: BaseResult?) {
                dialog.dismiss()
                if(result?.success==true){
                    // Hides all marks before showing the chosen one, so only a single language
                    // appears checked.
                    resetChecked()
                    localShared.setLanguageType(type)
                    view.visibility=View.VISIBLE
                    restart()
                }else{
                    app.showToast(R.string.settingfail)
                }
            }
        })
    }

    /**
     * Button index 0 is cancel and only closes the dialog. Any other index restarts the app.
     */
    private fun showDialog(){
        val dialog=TDialog(this)
        dialog.setTitle(getString(R.string.switch_language))
        dialog.setMessage(getString(R.string.switch_language_msg))
        dialog.setButton(getString(R.string.const_label_cancel), getString(R.string.const_label_sure))
        dialog.setOnButtonClick(object : TDialog.OnButtonClick {
            override fun onClick(index: Int) {
                dialog.dismiss()
                if(index==0){
                    return
                }
                restart()
            }
        })
        dialog.show()
    }

    fun restart(){
        val intent=Intent(this, MainActivity::class.java)
        // CLEAR_TASK together with NEW_TASK removes every activity in the task and makes
        // MainActivity the new root. Screens opened before the switch are rebuilt instead of
        // resumed.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }
}
