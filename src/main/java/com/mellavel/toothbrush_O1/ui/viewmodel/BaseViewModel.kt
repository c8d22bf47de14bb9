/*
 * Gives view models a shared loading indicator and a wrapper for flows. showLoading and
 * stopLoading signal through defUI's one-shot events and through a LoadingData message on
 * LiveEventBus. execute ties these calls to a flow's start, error and completion, and
 * mLoadingTimerJob lets a stop cancel a pending show.
 */
package com.mellavel.toothbrush_O1.ui.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.mellavel.toothbrush_O1.pojo.LoadingData
import com.mellavel.toothbrush_O1.utils.SingleLiveEvent
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

abstract class BaseViewModel(
    application: Application
) : AndroidViewModel(application) {

    /**
     * Holds only the latest showLoading coroutine, because each call overwrites it.
     */
    private var mLoadingTimerJob: Job? = null

    inner class UIChange {
        //dialog
        val showDialog: SingleLiveEvent<String> by lazy { SingleLiveEvent() }
        val dismissDialog: SingleLiveEvent<Void> by lazy { SingleLiveEvent() }
    }

    val defUI: UIChange by lazy { UIChange() }

    fun showLoading(msg: String? = null, delayDuration: Long = 0) {
        mLoadingTimerJob = viewModelScope.launch {
            //延迟 delayDuration 后，加载框出现
            delay(delayDuration)
            defUI.showDialog.call()
            LiveEventBus.get(LoadingData::class.java).post(LoadingData(msg, true))
        }
    }

    fun stopLoading() {
        // If stop comes before the delay ends, the show is cancelled and never posted, but the
        // dismiss signals are still sent.
        mLoadingTimerJob?.cancel()
        defUI.dismissDialog.call()
        LiveEventBus.get(LoadingData::class.java).post(LoadingData(null, false))
    }


    /**
     * 统一异常处理封装
     */
    suspend fun <T> execute(
        requestBlock: suspend () -> Flow<T>,
        isShowLoading: Boolean = false,
        msg: String? = null
    ): Flow<T> {
        // The returned flow is cold, so no loader shows until it is collected. catch logs and
        // swallows upstream errors, so onCompletion still runs afterwards.
        return requestBlock()
            .onStart {
                if (isShowLoading)
                    showLoading(msg)
            }
            .catch { e ->
                Log.e("BaseViewModel", "e:$e")
                // 在此处可以处理异常，例如打印日志、显示错误信息等
                if (isShowLoading)
                    stopLoading()
            }
            .onCompletion {
                if (isShowLoading)
                    stopLoading()
            }
    }
}
