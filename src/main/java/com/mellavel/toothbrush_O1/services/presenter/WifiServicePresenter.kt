/*
 * BleServicePresenter subclass whose read only logs the address and does not call the inherited
 * read.
 */
package com.mellavel.toothbrush_O1.services.presenter

import com.mellavel.toothbrush_O1.utils.Log

class WifiServicePresenter : BleServicePresenter() {
    override fun read(addr: String) {
        Log.i("WifiServicePresenter","read address:$addr")
    }
}
