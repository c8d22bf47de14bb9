/*
 * Account-security settings screen: each row tap leads to the mobile, email, password,
 * linked-account, account-switch, deletion or logout action. The phone and email shown come from
 * DataUtils.getUserDataOBject and are reread in onResume, so changes made on child screens appear
 * on return. The linked-account row first fetches the bound list through UserPresenter and hands
 * it over in the "data" extra that AccSafeSetThirdActivity reads. Deletion goes through a
 * confirmation TDialog and then a server call, and on success clears the current user id, stored
 * login data, device bindings and the BLE connection before opening AccSafeDestroyActivity.
 */
package com.mellavel.toothbrush_O1

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import com.mellavel.toothbrush_O1.manager.AppManager
import com.mellavel.toothbrush_O1.manager.DeviceBindManager
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.BindAccResult
import com.mellavel.toothbrush_O1.pojo.RespChecker
import com.mellavel.toothbrush_O1.pojo.result.BaseResult
import com.mellavel.toothbrush_O1.presenter.UserPresenter
import com.mellavel.toothbrush_O1.services.BLeService
import com.mellavel.toothbrush_O1.utils.DataUtils
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.mellavel.toothbrush_O1.widgets.TDialog
import views.AutoAdaptiveRelativeLayout
import views.AutoAdaptiveSizeTextView

class AccSafeSettingActivity : NoTitleBarBaseActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_mine_acc_set)
        findViewById<AutoAdaptiveRelativeLayout>(R.id.btn_setting_ch_mobile).setOnClickListener(this)
        findViewById<AutoAdaptiveRelativeLayout>(R.id.btn_setting_ch_email).setOnClickListener(this)
        findViewById<AutoAdaptiveRelativeLayout>(R.id.btn_respaw).setOnClickListener(this)
        findViewById<AutoAdaptiveRelativeLayout>(R.id.btn_third_acc).setOnClickListener(this)
        findViewById<AutoAdaptiveRelativeLayout>(R.id.btn_acc_switcch).setOnClickListener(this)
        findViewById<AutoAdaptiveRelativeLayout>(R.id.btn_destroy_account).setOnClickListener(this)
        findViewById<AutoAdaptiveSizeTextView>(R.id.btn_logout).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Refreshed on every resume rather than once in onCreate, so edits made on the screens
        // opened from here are shown.
        refreshUserData()
    }

    private fun refreshUserData() {
        var userdata = DataUtils.getUserDataOBject()
        findViewById<AutoAdaptiveSizeTextView>(R.id.txt_phone).setText(userdata?.data?.mobileNum)
        findViewById<AutoAdaptiveSizeTextView>(R.id.txt_email).setText(userdata?.data?.email)
        // Both values must be non-null and blank to hide the rows, for example mobile "" and email
        // "" hide them, while a null mobile leaves them visible because null == true is false.
        if (userdata?.data?.mobileNum?.isBlank() == true && userdata?.data?.email?.isBlank() == true) {
            findViewById<LinearLayoutCompat>(R.id.ll_setting_ch_mobile).visibility = View.GONE
            findViewById<LinearLayoutCompat>(R.id.ll_setting_ch_email).visibility = View.GONE
            findViewById<LinearLayoutCompat>(R.id.ll_respaw).visibility = View.GONE
            findViewById<LinearLayoutCompat>(R.id.ll_third_acc).visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {
        if (v == findViewById<AutoAdaptiveRelativeLayout>(R.id.btn_setting_ch_mobile)) {
            val phone = DataUtils.getUserDataOBject()?.data?.mobileNum
            // A null or blank number opens the add-mobile screen; an existing one opens the change
            // screen.
            if (phone.isNullOrBlank()) {
                startActivity(Intent(this, AccSafeAddMobileActivity::class.java))
            } else {
                startActivity(Intent(this, AccSafeSetMobileActivity::class.java))
            }
        } else if (v == findViewById<AutoAdaptiveRelativeLayout>(R.id.btn_setting_ch_email)) {
            // Same choice as for the phone: no email opens the add screen, otherwise the change
            // screen.
            if (DataUtils.getUserDataOBject()?.data?.email.isNullOrBlank()) {
                startActivity(Intent(this, AccSafeAddEmailActivity::class.java))
            } else {
                startActivity(Intent(this, AccSafeSetEmailActivity::class.java))
            }
        } else if (v == findViewById<AutoAdaptiveRelativeLayout>(R.id.btn_respaw)) {
            startActivity(Intent(this, AccSafeSetResPawActivity::class.java))
        } else if (v == findViewById<AutoAdaptiveRelativeLayout>(R.id.btn_third_acc)) {
            val userPresenter = UserPresenter()
            val dialog = CProgressDialog(this)
            dialog.setMessage(R.string.loading)
            dialog.show()
            // The progress dialog closes as soon as the callback arrives, before the response is
            // checked.
            userPresenter.bindedAcc(object :
                ResultCallBack<BaseNetResponseData<BindAccResult>>() {
                override fun call(code: Int, result: BaseNetResponseData<BindAccResult>?) {
                    dialog.dismiss()
                    val checker = RespChecker(this@AccSafeSettingActivity, code, result)
                    // result!!.data!! relies on a response accepted by RespChecker always carrying
                    // data.
                    if (checker.checkResult()) {
                        val intent = Intent(this@AccSafeSettingActivity, AccSafeSetThirdActivity::class.java)
                        // The "data" key and the parcelable list type must match what
                        // AccSafeSetThirdActivity reads in onCreate.
                        intent.putParcelableArrayListExtra("data", result!!.data!!.datas)
                        startActivity(intent)
                    }
                }
            })

        } else if (v == findViewById<AutoAdaptiveRelativeLayout>(R.id.btn_acc_switcch)) {
            startActivity(Intent(this, AccSafeSetSwitchActivity::class.java))
        } else if (v == findViewById<AutoAdaptiveRelativeLayout>(R.id.btn_destroy_account)) {
            //删除账户
            showDestroyDialog()
        } else if (v == findViewById<AutoAdaptiveSizeTextView>(R.id.btn_logout)) {
            AppManager.loginOut(this)
        }
    }

    //删除账户
    private fun showDestroyDialog() {
        val dialog = TDialog(this)
        dialog.setTitle(getString(R.string.acc_destroy_account))
        dialog.setMessage(getString(R.string.acc_destroy_account_msg))
        dialog.show()
        // The dialog can only be closed by one of its buttons.
        dialog.setCanceledOnTouchOutside(false)
        // Labels are passed as no, then yes; the click handler below treats index 1 as the
        // confirmation.
        dialog.setButton(getString(R.string.no), getString(R.string.yes))
        dialog.setOnButtonClick(object : TDialog.OnButtonClick {
            override fun onClick(index: Int) {
                dialog.dismiss()
                if (index == 1) {
                    destroyAccount()
                }
            }
        })
    }

    //销毁帐号
    fun destroyAccount() {
        val dialog = CProgressDialog(this)
        dialog.setMessage("")
        dialog.show()
        var userPresenter = UserPresenter()
        // A new presenter is created for each request; the progress dialog closes before the
        // result is examined.
        userPresenter.destroyAccount(object : ResultCallBack<BaseResult>() {
            override fun call(code: Int, result: BaseResult?) {
                dialog.dismiss()
                // Only a code string equal to "1" counts as success; a null result or any other
                // code shows the server message, or destroy_account_fail when that message is
                // null.
                if ("1" == result?.code) {
                    launchPage()
                } else {
                    app.showToast(result?.message ?:getString(R.string.destroy_account_fail))
                }
            }
        })
    }

    fun launchPage() {
        // Local session data is cleared before the destroy page opens, so that page starts with no
        // logged-in user.
        commShared.setCurrentUserId("")

        DataUtils.loginOut()
        DeviceBindManager.clear()
        // The Bluetooth link is dropped together with the device bindings cleared just above.
        BLeService.disConnect()

        startActivity(Intent(this, AccSafeDestroyActivity::class.java))
    }
}
