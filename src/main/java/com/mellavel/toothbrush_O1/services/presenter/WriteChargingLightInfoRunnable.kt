/*
 * Timed step, built with 15000, that writes charging light settings. After a timeout it flags the
 * follow-up as timed out and runs it. Otherwise it writes only when volid holds and passes the
 * follow-up along, else it runs the follow-up at once.
 */
package com.mellavel.toothbrush_O1.services.presenter

import com.mellavel.toothbrush_O1.pojo.CharLightInfo

class WriteChargingLightInfoRunnable(
    private val runnable: TimeoutRunnable?, private val presenter: BleServicePresenter, private val info: CharLightInfo
) : TimeoutRunnable(15000) {
    override fun business() {

        if (isTimeout) {
            if (runnable != null) {
                runnable.setTimeOut(true)
                runnable.run()
            }
        } else {
            if (presenter.mBrushBaseInfo.volid) {
                presenter.writeChargingLightInfo(info, runnable)
            } else {
                runnable?.run()
            }
        }
    }
}
