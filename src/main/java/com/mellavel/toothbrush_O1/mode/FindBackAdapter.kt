/*
 * Drives password reset for a LoginMobileOrEmailAgent. The agent supplies the context and calls
 * dealByPhone or dealByEmail, which show a progress dialog and send the request through a private
 * UserPresenter. Both callbacks dismiss the dialog and toast a network error or the server
 * message. On success they notify the agent and post a REGISTER_SUC event carrying the account.
 * setLoginMobileOrEmailAgent must run first, since the other interface methods read the lateinit
 * fields it sets.
 */
package com.mellavel.toothbrush_O1.mode

import android.content.Context
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.RegisterResult
import com.mellavel.toothbrush_O1.pojo.VoidResult
import com.mellavel.toothbrush_O1.presenter.UserPresenter
import com.mellavel.toothbrush_O1.utils.BusEvent
import com.mellavel.toothbrush_O1.utils.EventBus
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.mellavel.toothbrush_O1.widgets.ToastUtils

class FindBackAdapter : IAgentAdapter {

    lateinit var mActivity: Context
    lateinit var mAgent : LoginMobileOrEmailAgent
    private val mPresenter = UserPresenter()

    override fun getDealButtonName(): String {
        return mActivity.getString(R.string.sure_submit)
    }

    override fun setLoginMobileOrEmailAgent(agent: LoginMobileOrEmailAgent) {
        mAgent = agent
        // Requires the agent's mActivity to be non-null, because labels, dialogs and toasts below
        // all use this context.
        mActivity = mAgent.mActivity!!
    }

    /**
     * The interface passes the password before the code, while resetByPhone takes the code first,
     * so the last two arguments swap places here; keep them in step if either signature changes.
     */
    override fun dealByPhone(phone: String, paw : String, code: String) {
        resetByPhone(phone,code,paw)
    }

    override fun dealByEmail(email: String, paw: String, code: String) {
        resetByEmail(email,code,paw)
    }

    override fun getTabNames(): Array<String> {
        // Index 0 labels the mobile tab and index 1 the email tab.
        return Array(2) { "" }.apply {
            this[0] = mActivity.getString(R.string.reset_by_mobile)
            this[1] = mActivity.getString(R.string.reset_by_email)
        }
    }

    private fun resetByEmail(email: String, yzm: String, paw: String) {
        val dialog  = CProgressDialog(mActivity)
        dialog.setMessage(R.string.dealing)
        dialog.show()
        mPresenter.resetPawByEmail(email,yzm, paw, object : ResultCallBack<BaseNetResponseData<RegisterResult>>(){
            override fun call(code: Int, result: BaseNetResponseData<RegisterResult>?) {
                dialog.dismiss()
                // A negative code marks a failed request; any other code expects a non-null
                // result, whose success flag chooses between the server message and the success
                // path.
                if(code < 0){
                    ToastUtils.show(mActivity,R.string.net_error)
                }else{
                    if(!result!!.success){
                        ToastUtils.show(mActivity,result.msg)
                    }else{
                        ToastUtils.show(mActivity,R.string.resetsuc)
                        mAgent.dealSuccess()
                        // The reset path posts the same REGISTER_SUC event as registration, with
                        // the email as payload.
                        EventBus.post(EventBus.EventObject(BusEvent.REGISTER_SUC, email))
                    }
                }
            }

        })
    }

    private fun resetByPhone(phone: String, yzm: String, paw: String) {
        val dialog  = CProgressDialog(mActivity)
        dialog.setMessage(R.string.dealing)
        dialog.show()
        // Unlike the email path, this request also sends the agent's vCode alongside the typed
        // code.
        mPresenter.resetPawByPhone(phone, mAgent.vCode, yzm, paw, object : ResultCallBack<BaseNetResponseData<VoidResult>>(){
            override fun call(code: Int, result: BaseNetResponseData<VoidResult>?) {
                dialog.dismiss()
                if(code < 0){
                    ToastUtils.show(mActivity,R.string.net_error)
                }else{
                    if(!result!!.success){
                        ToastUtils.show(mActivity,result.msg)
                    }else{
                        ToastUtils.show(mActivity,R.string.resetsuc)
                        mAgent.dealSuccess()
                        EventBus.post(EventBus.EventObject(BusEvent.REGISTER_SUC, phone))
                    }
                }
            }

        })
    }
}
