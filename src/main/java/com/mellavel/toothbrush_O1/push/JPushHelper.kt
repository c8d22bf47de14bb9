/*
 * Binds a push alias to the application through JPushInterface.setAlias. When the callback returns
 * code 6002, the same id goes to a main-looper handler, which calls registerPush again 15 seconds
 * later, and it keeps doing so while that code returns. The handler lives in the companion object,
 * so stopRetryPush cancels every pending retry across the process.
 */
package com.mellavel.toothbrush_O1.push

import android.os.Handler
import android.os.Looper
import android.os.Message

import cn.jpush.android.api.JPushInterface

import com.mellavel.toothbrush_O1.GApplication
import com.mellavel.toothbrush_O1.utils.Log

class JPushHelper {
    companion object {
        const val CODE_RETRY = 1
        /**
         * Runs retries on the main thread; msg.obj must be the String id that registerPush queued.
         */
        private val mHandler = object : Handler(Looper.getMainLooper()){
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when(msg.what){
                    CODE_RETRY -> {
                        val pushId = msg.obj as String
                        registerPush(pushId)
                    }
                }
            }
        }

        /**注册推送的id*/
        fun registerPush(pushId : String){
            // Empty or whitespace-only ids make no alias call and queue no retry.
            if (pushId.isBlank()){
                return
            }
            JPushInterface.setAlias(GApplication.instance(), pushId) { code, _, _ ->
                when (code) {
                    // Only code 0 counts as success; codes other than 0 and 6002 are logged once
                    // and not retried.
                    0 -> Log.i("bluetooth", "register push success")
                    6002 -> {
                        Log.i("bluetooth", "register push error code: $code, retry")
                        //延迟重试15秒
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(CODE_RETRY,pushId),15000)
                    }
                    else -> Log.i("bluetooth", "register push error code: $code")
                }

            }
        }

        /**
         * 停止推送后，要停止重试注册
         */
        fun stopRetryPush(){
            mHandler.removeMessages(CODE_RETRY)
        }
    }
}
