/*
 * Shows short toasts from any thread by posting them to the main looper; the resource overload
 * resolves its string there and then posts again through the String overload.
 */
package com.mellavel.toothbrush_O1.widgets

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

object ToastUtils {

    fun show(context: Context, msg: String) {
        val mainThreadHandler = Handler(Looper.getMainLooper())
        mainThreadHandler.post { Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() }
    }

    fun show(context: Context, msgResId: Int) {
        val mainThreadHandler = Handler(Looper.getMainLooper())
        mainThreadHandler.post { show(context, context.resources.getString(msgResId)) }
    }
}  //统一的 toast弹出
