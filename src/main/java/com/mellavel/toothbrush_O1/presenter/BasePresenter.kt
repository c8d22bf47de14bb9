/*
 * Empty open base class that MsgPresenter and SystemPresenter extend.
 */
package com.mellavel.toothbrush_O1.presenter

open class BasePresenter{

}
