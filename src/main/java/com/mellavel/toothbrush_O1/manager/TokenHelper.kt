/*
 * Holds one process-wide invalid-token handler; NetManager invokes it, and each set replaces the
 * previous.
 */
package com.mellavel.toothbrush_O1.manager

object TokenHelper {
    private var mInvalidTokenCallback: (()->Unit)? = null

    fun setInvalidTokenCallback(callback: ()->Unit) {
        mInvalidTokenCallback = callback
    }

    fun getInvalidTokenCallback(): (()->Unit)? {
        return mInvalidTokenCallback
    }
}
