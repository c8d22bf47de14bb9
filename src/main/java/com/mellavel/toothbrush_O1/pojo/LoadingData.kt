/*
 * Loading-dialog state sent as a LiveEvent, with a message, visibility, cancelability and
 * auto-dismiss settings.
 */
package com.mellavel.toothbrush_O1.pojo

import com.jeremyliao.liveeventbus.core.LiveEvent

data class LoadingData(var msg: String? = null, var isShow: Boolean = false, var cancelable: Boolean = false) : LiveEvent {
    var enableAutoDismiss = false
    /**
     * 60 * 1000 gives 60,000 milliseconds, one minute.
     */
    var delayDismissMillis = 60 * 1000L
}
