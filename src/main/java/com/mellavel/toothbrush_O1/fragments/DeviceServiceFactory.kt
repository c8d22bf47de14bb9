/*
 * Acts as a no-argument function that builds a new DeviceService on every call.
 */
package com.mellavel.toothbrush_O1.fragments

import com.mellavel.toothbrush_O1.services.DeviceService

/**
 * service factory instance
 */
internal object DeviceServiceFactory : () -> DeviceService {
    override fun invoke(): DeviceService {
        return DeviceService()
    }
}
