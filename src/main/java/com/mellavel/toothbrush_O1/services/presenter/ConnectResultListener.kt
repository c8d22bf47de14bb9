/*
 * Runs the given TimeoutRunnable only when a connection attempt reports failure; success or a null
 * runnable does nothing.
 */
package com.mellavel.toothbrush_O1.services.presenter

class ConnectResultListener(private val runnable: TimeoutRunnable?) :BleServicePresenter.OnConnectResult{
        override fun result(suc: Boolean) {
            if(!suc){
                if(runnable!=null)
                    runnable.run()
            }
        }
    }
