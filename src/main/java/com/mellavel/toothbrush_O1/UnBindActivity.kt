/*
 * Shows which third-party account is being unbound, chosen by the integer "type" extra, and asks
 * the server to unbind it when the button is tapped. Types 0 and 1 each map to one icon and name,
 * any other value falls to the third, and a missing extra reads as 0. Only a response that passes
 * RespChecker shows the success toast, returns RESULT_OK to the caller and closes the screen.
 */
package com.mellavel.toothbrush_O1

import android.app.Activity
import android.os.Bundle

import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.RespChecker
import com.mellavel.toothbrush_O1.pojo.VoidResult
import com.mellavel.toothbrush_O1.presenter.UserPresenter
import com.mellavel.toothbrush_O1.widgets.ToastUtils

import views.AutoAdaptiveSizeImageView
import views.AutoAdaptiveSizeTextView

class UnBindActivity : NoTitleBarBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_unbindthirdacc)
        val ivBackTopFrgDevMore = findViewById<AutoAdaptiveSizeTextView>(R.id.btn_back2)
        ivBackTopFrgDevMore.setOnClickListener { finish() }
        val type = intent.getIntExtra("type", 0)
        findViewById<AutoAdaptiveSizeImageView>(R.id.icon_type).setImageResource(
                when (type) {
                    0 -> R.mipmap.ic_weixin
                    1 -> R.mipmap.ic_google
                    else -> R.mipmap.ic_facebook
                })//替换资源图片
        val txt = when (type) {
            0 -> getString(R.string.wchart)
            1 -> "google"
            else -> "facebook"
        }
        findViewById<AutoAdaptiveSizeTextView>(R.id.txt_type).text = txt//替换绑定方名称
        // The same name fills both placeholders of the description string.
        findViewById<AutoAdaptiveSizeTextView>(R.id.txt_typedec).text = getString(R.string.unbindthird_dec, txt, txt)//替换文案

        findViewById<AutoAdaptiveSizeTextView>(R.id.btn_unbind)
                .setOnClickListener {
                    // On a failed check the screen stays open, so the user can tap again to retry.
                    UserPresenter().unbindThird(type, object : ResultCallBack<BaseNetResponseData<VoidResult>>() {
                        override fun call(respCode: Int, result: BaseNetResponseData<VoidResult>?) {
                            if (RespChecker(this@UnBindActivity, respCode, result).checkResult()) {
                                ToastUtils.show(this@UnBindActivity, R.string.unbind_suc)
                                setResult(Activity.RESULT_OK)
                                finish()
                            }
                        }
                    })
                }
    }


}
