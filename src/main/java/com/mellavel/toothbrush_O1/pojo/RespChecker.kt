/*
 * Decides whether a network response succeeded from its HTTP status and body code. When a context
 * is present, it shows a toast on failure.
 */
package com.mellavel.toothbrush_O1.pojo

import android.content.Context

import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.widgets.ToastUtils

class RespChecker<T : ResponseData?>(var context: Context?, var httpCode: Int, var respData: BaseNetResponseData<T>?) {

    /**
     * code is null return false
     * code by checkResult and unInclude is not null and code equal unInclude return true
     */
    @JvmOverloads
    fun checkResult(unInclude: Array<String>? = null): Boolean {
        // Both an HTTP 200 and a non-null body are required before the body code is examined.
        if (httpCode == 200 && respData != null) {
            // Codes listed in unInclude count as success without any toast, even if they are not
            // "1".
            if (unInclude?.contains(respData!!.code) == true) {
                return true
            }
            if (respData!!.code == "1") {
                return true
            }
            // On a business failure, the server message is shown only when it is not blank.
            if (context != null) {
                if (!respData!!.msg.isNullOrBlank()) {
                    ToastUtils.show(context!!, respData!!.msg)
                }
            }
            return false
        } else {
            // A non-200 status or a missing body shows the generic network error text instead.
            if (context != null) {
                ToastUtils.show(context!!, R.string.net_error)
            }
        }
        return false
    }

}
