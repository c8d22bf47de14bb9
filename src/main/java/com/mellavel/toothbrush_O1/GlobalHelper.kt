/*
 * Process-wide helpers: a thread-safe flag marking whether message content is loading, and the
 * current auth token lookup.
 */
package com.mellavel.toothbrush_O1

import com.mellavel.toothbrush_O1.pojo.UserData
import com.mellavel.toothbrush_O1.utils.DataUtils

import java.util.concurrent.atomic.AtomicBoolean

object GlobalHelper {

    private val mLoadMsg: AtomicBoolean = AtomicBoolean(false) // 消息通知模块：是否正在加载消息内容部分

    /***
     * 消息通知模块:是否正在加载消息内容部分
     */
    fun hasLoadMsg(): Boolean{
        return mLoadMsg.get()
    }

    /***
     * 设置通知模块:是否正在加载消息内容部分
     */
    fun setLoadMsg(isLoad: Boolean){
        mLoadMsg.set(isLoad)
    }

    /***
     * 获取当前用户认证
     */
    fun getToken(): String? {
        val userDataObject: UserData? = DataUtils.getUserDataOBject()
        val token = userDataObject?.data?.token
        // Uses the stored token only when the in-memory one is null or blank and a user is logged
        // in, returning null if the stored one is blank; when logged out, the in-memory value is
        // returned as is.
        if (token.isNullOrBlank()){
            val application = GApplication.instance()
            if (application.isUserLogin()){
                val storeToken = application.getLocalShared().getToken()
                if (storeToken.isBlank()){
                    return null
                }
                return storeToken
            }
            return token
        }else{
            return token
        }

    }
}
