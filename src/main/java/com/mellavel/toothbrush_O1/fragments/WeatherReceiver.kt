/*
 * Reacts to any broadcast it receives by calling WeatherUtils.sendWeatherInfo, ignoring the
 * context and the intent contents.
 */
package com.mellavel.toothbrush_O1.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.mellavel.toothbrush_O1.utils.WeatherUtils

/**
 * receive weather info broadcast to send device
 */
class WeatherReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        WeatherUtils.sendWeatherInfo()
    }
}
