/*
 * Open callback base; subclasses override call, which does nothing by default.
 */
package com.mellavel.toothbrush_O1.manager

open class ResultCallBack<T> {

    var isCalled: Boolean = false

    open fun call(code: Int, result: T?){

    }
}
