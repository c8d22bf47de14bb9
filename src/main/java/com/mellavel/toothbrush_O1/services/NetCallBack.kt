/*
 * Holds a network result (success flag, message, status code and payload) in a Runnable that can
 * be filled from a BaseNetResponseData and then run. set(NetCallBack) copies another instance's
 * values into this one, and push copies this one's values out. toastError shows a toast for a
 * failed result.
 */
package com.mellavel.toothbrush_O1.services

import android.content.Context
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.BaseRespData
import com.mellavel.toothbrush_O1.widgets.ToastUtils

abstract class NetCallBack<T: BaseRespData?> : Runnable {
    var success: Boolean? = null
    var errMsg: String? = null
    /**
     * -1 marks a result that was never set, and toastError treats it as a network error.
     */
    var code = -1
    var response: T? = null

    /**
     * A null resp clears success, errMsg and response to null but still records the code.
     */
    fun set(code: Int, resp: BaseNetResponseData<T>?) {
        this.success = resp?.success
        this.errMsg = resp?.msg
        this.code = code
        this.response = resp?.data
    }

    fun set(resp: NetCallBack<T>) {
        this.success = resp.success
        this.errMsg = resp.errMsg
        this.code = resp.code
        this.response = resp.response
    }

    fun push( resp: NetCallBack<T>) {
        resp.success = this.success
        resp.errMsg = this.errMsg
        resp.code = this.code
        resp.response = this.response
    }

    fun isSuccess(): Boolean {
        // A null success counts as failure, so an unset result is never successful.
        return this.success == true
    }

    fun toastError(context: Context): Boolean {
        if(isSuccess()) return false
        // Even with a server message, a missing payload shows net_error: code 200, success false
        // and null data give the generic toast.
        if(code == -1 || response == null) {
            ToastUtils.show(context, R.string.net_error)
        }else{
            val msg = this.errMsg
            if (msg != null) ToastUtils.show(context, msg) else ToastUtils.show(context, R.string.net_error)
        }

        return false
    }
}
