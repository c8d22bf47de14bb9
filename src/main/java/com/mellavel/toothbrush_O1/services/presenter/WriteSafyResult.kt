/*
 * Connect-result callback that sends a write once a connection succeeds. On success the follow-up
 * is marked once-only and added to the shared set, which it leaves when its timeout fires. The
 * write then runs 300 ms later on a Handler for the calling thread's Looper, with no callback. On
 * failure the follow-up gets a false result and runs.
 */
package com.mellavel.toothbrush_O1.services.presenter

import android.os.Handler

import java.util.HashSet

class WriteSafyResult(
    private val runnable: TimeoutRunnable?,
    private val data: HashSet<TimeoutRunnable>,
    private val presenter: BleServicePresenter,
    private val sysId: Int,
    private val compId: Int,
    private val msgTypeId: Int,
    private val payLoad: ByteArray
) : BleServicePresenter.OnConnectResult {
    override fun result(suc: Boolean) {
        if (suc) {
            runnable?.isOnceFun = (true)
            runnable?.let { data.add(it) }
            runnable?.let { r -> r.setOnTimeroutListener { data.remove(r) } }
            val handler = Handler()
            handler.postDelayed(
                { presenter.write(sysId, compId, msgTypeId, payLoad, null) },
                300
            )
        } else {
            runnable?.setResult(false)
            runnable?.run()
        }
    }
}
