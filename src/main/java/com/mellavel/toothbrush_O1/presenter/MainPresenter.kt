/*
 * Reuses BlePresenter's Bluetooth and bound-device calls unchanged and adds nothing.
 */
package com.mellavel.toothbrush_O1.presenter

import android.app.Activity

class MainPresenter(activity: Activity) : BlePresenter(activity) {

}
