/*
 * Adapts a Runnable to a String callback, running it and ignoring the string.
 */
package com.mellavel.toothbrush_O1.services.presenter

class ListSnCallback(private val runnable: Runnable) : (String) -> Unit {
    override fun invoke(p1: String) {
        runnable.run()
    }
}
