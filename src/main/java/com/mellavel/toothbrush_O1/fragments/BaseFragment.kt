/*
 * Base fragment giving subclasses an application-backed context, an arguments bundle created on
 * demand, an init hook called after the view exists, and loading toggles posted as LoadingData
 * events on LiveEventBus.
 */
package com.mellavel.toothbrush_O1.fragments

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import androidx.fragment.app.Fragment

import com.mellavel.toothbrush_O1.GApplication
import com.mellavel.toothbrush_O1.pojo.LoadingData
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * 基类fragment
 */
open class BaseFragment : Fragment() {
    val app: GApplication
        get() = GApplication.instance()

    /**
     * Falls back to the application when the fragment is not attached, so callers always get a
     * context.
     */
    val ctx: Context get() = context ?: app

    /**
     * The new empty Bundle is attached as the arguments, so values put into it later are kept.
     */
    val safeArguments: Bundle
        get() = arguments ?: Bundle().also { arguments = it }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    open fun init() {}

    fun showLoading(cancelable: Boolean = true) {
        LiveEventBus.get(LoadingData::class.java).post(LoadingData(isShow = true, cancelable = cancelable))
    }

    fun dismissLoading() {
        LiveEventBus.get(LoadingData::class.java).post(LoadingData(isShow = false))
    }

    open fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }
}
