/*
 * Timed step, built with 15000, that writes a value and type to the brush base info. After a
 * timeout it flags the follow-up as timed out and runs it. Otherwise it writes only when volid
 * holds, else it runs the follow-up at once.
 */
package com.mellavel.toothbrush_O1.services.presenter

class WriteBaseInfoRunnable(
    private val runnable: TimeoutRunnable?,
    private val presenter: BleServicePresenter,
    private val value: Int, private val type: Int
) : TimeoutRunnable(15000) {
    override fun business() {

        if (isTimeout) {
            if (runnable != null) {
                runnable.setTimeOut(true)
                runnable.run()
            }
        } else {
            if (presenter.mBrushBaseInfo.volid) {
                presenter.writeBaseInfo(value, type, runnable)
            } else {
                runnable?.run()
            }
        }
    }
}
