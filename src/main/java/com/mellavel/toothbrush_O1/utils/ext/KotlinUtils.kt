/*
 * Provides one app-wide coroutine scope, created lazily on first use, and execute, which runs a
 * block on the main thread within that scope after an optional delay.
 */
package com.mellavel.toothbrush_O1.utils.ext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

val appScope: CoroutineScope by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    kotlinx.coroutines.CoroutineScope(createJob() + Dispatchers.IO)
}

private fun createJob(): CoroutineContext {
    val coroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            println("------------全局协程myScope错误--------------")
            exception.printStackTrace()
        }
    }
    // SupervisorJob stops one failed child from cancelling the scope and its other children. The
    // handler only logs uncaught exceptions.
    return SupervisorJob() + coroutineExceptionHandler
}

/**
 * 协程异步执行协程
 * @param block 执行的方法体
 * @param delayMill 延时执行的毫秒数，默认0毫秒
 */
fun execute(block : () -> Unit, delayMill : Long = 0L) = appScope.launch(Dispatchers.Main) {
    // Cancelling the returned Job during this delay stops the block from ever running.
    delay(delayMill)
    block.invoke()
}
