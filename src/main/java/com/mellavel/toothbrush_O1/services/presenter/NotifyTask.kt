/*
 * Callback base whose subclasses handle a received raw byte array.
 */
package com.mellavel.toothbrush_O1.services.presenter

abstract class NotifyTask {
    abstract fun run(mData: ByteArray)

}
