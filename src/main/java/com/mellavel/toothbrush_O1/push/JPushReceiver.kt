/*
 * When the push SDK reports that a notification arrived, this keeps the base handling and then
 * sends an in-process local broadcast "action.msg.arrive.notify". The message itself is not
 * attached to that broadcast.
 */
package com.mellavel.toothbrush_O1.push

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

class JPushReceiver :  JPushMessageReceiver(){
    override fun onNotifyMessageArrived(context: Context, message: NotificationMessage?) {
        super.onNotifyMessageArrived(context, message)
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("action.msg.arrive.notify"))
    }
}
