/*
 * Drives registration for a LoginMobileOrEmailAgent, using a UserPresenter supplied by the caller.
 * dealByPhone and dealByEmail reorder their arguments, show a progress dialog and send the
 * request. The callback dismisses the dialog and toasts a network error or the server message. On
 * success it toasts, notifies the agent, posts REGISTER_SUC with the account and finally runs the
 * optional success listener. setLoginMobileOrEmailAgent must be called before the other interface
 * methods, because it fills the lateinit agent and context.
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

class RegistorAdapter(presenter : UserPresenter) : IAgentAdapter {
    var mPresenter = presenter
    lateinit var mAgent: LoginMobileOrEmailAgent
    /**
     * Optional hook set by setSuccessListener; null means nothing extra runs on success, and a
     * later call replaces the earlier listener.
     */
    var mSucCallBack : Runnable? = null

    lateinit var mActivity: Context



    override fun getDealButtonName(): String {
        return mActivity.getString(R.string.register)
    }

    fun setSuccessListener(mCallBack : Runnable){
        mSucCallBack = mCallBack
    }

    override fun setLoginMobileOrEmailAgent(agent: LoginMobileOrEmailAgent) {
        mAgent = agent
        // Throws if the agent has no activity yet; the labels, dialogs and toasts all depend on
        // this context.
        mActivity = mAgent.mActivity!!
    }

    /**
     * Swaps paw and code to fit the (phone, code, password) order of registerByPhone.
     */
    override fun dealByPhone(phone: String, paw : String, code: String) {
        registerByPhone(phone,code,paw)
    }

    override fun dealByEmail(email: String, paw: String, code: String) {
        registerByEmail(email,code,paw)
    }

    override fun getTabNames(): Array<String> {
        return Array(2) { "" }.apply {
            this[0] = mActivity.getString(R.string.regit_by_mobile)
            this[1] = mActivity.getString(R.string.regit_by_email)
        }
    }
    private fun registerByEmail(email : String, yzm : String,paw: String){
        val dialog  = CProgressDialog(mActivity)
        dialog.setMessage(R.string.dealing)
        dialog.show()
        mPresenter.registerByEmail(email,yzm,paw, object : ResultCallBack<BaseNetResponseData<RegisterResult>>(){
            override fun call(code: Int, result: BaseNetResponseData<RegisterResult>?) {
                dialog.dismiss()
                // A negative code means the request failed; otherwise the result must be non-null,
                // and its success flag decides the branch.
                if(code < 0){
                    ToastUtils.show(mActivity,R.string.net_error)
                }else{
                    if(!result!!.success){
                        ToastUtils.show(mActivity,result.msg)
                    }else{
                        ToastUtils.show(mActivity,R.string.regstersuc)
                        mAgent.dealSuccess()
                        EventBus.post(EventBus.EventObject(BusEvent.REGISTER_SUC, email))
                        // Runs after the agent and the event bus have been told, so the listener
                        // sees registration already handled.
                        mSucCallBack?.run()
                    }
                }
            }

        })
    }
    private fun registerByPhone(phone : String, yzm : String, paw: String){
        val dialog  = CProgressDialog(mActivity)
        dialog.setMessage(R.string.dealing)
        dialog.show()
        // Only the phone path adds the agent's vCode ahead of the typed code.
        mPresenter.registerByPhone(phone, mAgent.vCode,yzm,paw, object : ResultCallBack<BaseNetResponseData<VoidResult>>(){
            override fun call(code: Int, result: BaseNetResponseData<VoidResult>?) {
                dialog.dismiss()
                if(code < 0){
                    ToastUtils.show(mActivity,R.string.net_error)
                }else{
                    if(!result!!.success){
                        ToastUtils.show(mActivity,result.msg)
                    }else{
                        ToastUtils.show(mActivity,R.string.regstersuc)
                        mAgent.dealSuccess()
                        EventBus.post(EventBus.EventObject(BusEvent.REGISTER_SUC, phone))
                        mSucCallBack?.run()
                    }
                }
            }

        })
    }
}
