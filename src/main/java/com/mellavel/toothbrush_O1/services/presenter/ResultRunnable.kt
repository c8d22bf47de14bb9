/*
 * Runnable base that also holds a nullable value of type T in carry.
 */
package com.mellavel.toothbrush_O1.services.presenter

abstract class ResultRunnable<T> : Runnable {
    var carry: T? = null
}
