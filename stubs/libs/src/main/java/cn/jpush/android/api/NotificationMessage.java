// Stand-in for JPush's NotificationMessage (cn.jpush.android.api).
// Written for this project from the app's calls (JPushReceiver.kt receives it in
// onNotifyMessageArrived); not the original SDK's code.
package cn.jpush.android.api;

import android.content.Intent;

import java.io.Serializable;

/**
 * A notification push as handed to {@link cn.jpush.android.service.JPushMessageReceiver}.
 * Built from the extras of the broadcast that delivered it.
 */
public class NotificationMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    public String msgId;
    public int notificationId;
    public String notificationTitle;
    public String notificationContent;
    /** JSON text of the custom key/values sent with the push, or null. */
    public String notificationExtras;

    public NotificationMessage() {
    }

    /** Reads a message from an intent carrying the JPushInterface.EXTRA_* extras. */
    public static NotificationMessage fromIntent(Intent intent) {
        NotificationMessage m = new NotificationMessage();
        if (intent == null) {
            return m;
        }
        m.msgId = intent.getStringExtra(JPushInterface.EXTRA_MSG_ID);
        m.notificationId = intent.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 0);
        m.notificationTitle = intent.getStringExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        m.notificationContent = intent.getStringExtra(JPushInterface.EXTRA_ALERT);
        m.notificationExtras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        return m;
    }

    @Override
    public String toString() {
        return "NotificationMessage{msgId=" + msgId
                + ", notificationId=" + notificationId
                + ", title=" + notificationTitle
                + ", content=" + notificationContent
                + ", extras=" + notificationExtras + "}";
    }
}
