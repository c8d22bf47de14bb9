// Stand-in for JPush's JPushMessageReceiver (cn.jpush.android.service).
// Written for this project from the app's calls (JPushReceiver.kt extends it and overrides
// onNotifyMessageArrived); not the original SDK's code.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;

/**
 * Base receiver for push events. A push arrives as an ordinary broadcast with action
 * {@link JPushInterface#ACTION_NOTIFICATION_RECEIVED}; {@link #onReceive} turns its extras into a
 * {@link NotificationMessage} and calls {@link #onNotifyMessageArrived}. Other actions are ignored.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            onNotifyMessageArrived(context, NotificationMessage.fromIntent(intent));
        }
    }

    /** Called when a notification push arrives. Does nothing by default. */
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }
}
