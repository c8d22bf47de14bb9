/*
 * A narrow wrapper over a WifiServicePresenter that exposes only connecting, dropping the last
 * connection, connect-result listeners and the Wi-Fi provisioning writes: domain name, network
 * name, password and security type. It reuses the connect-result listener type from
 * BleServicePresenter. Unlike the BLeService object, it is a class, so each instance drives its
 * own presenter.
 */
package com.mellavel.toothbrush_O1.services

import com.mellavel.toothbrush_O1.services.presenter.BleServicePresenter
import com.mellavel.toothbrush_O1.services.presenter.TimeoutRunnable
import com.mellavel.toothbrush_O1.services.presenter.WifiServicePresenter

class BindWifiService {
    /**
     * Each BindWifiService creates its own presenter here, rather than sharing the single one
     * inside BLeService.
     */
    private val mPresenter =  WifiServicePresenter()

    fun connect(addr: String) = mPresenter.connect(addr)
    /**
     * Forwards to the presenter's disLastConnect under a different public name.
     */
    fun disLastBleConnect(addr: String) = mPresenter.disLastConnect(addr)

    fun setOnConnectResultListener(r: BleServicePresenter.OnConnectResult) =
        mPresenter.setOnConnectResultListener(r)

    fun removeConnectResultListener(r: BleServicePresenter.OnConnectResult) =
        mPresenter.removeConnectResultListener(r)

    fun sendDomainName(name: String, runnable: TimeoutRunnable?) =
        mPresenter.sendDomainName(name, runnable)

    fun sendWiFiName(name: String, runnable: TimeoutRunnable?) =
        mPresenter.sendWiFiName(name, runnable)

    fun sendWiFiPwd(name: String, runnable: TimeoutRunnable?) =
        mPresenter.sendWiFiPwd(name, runnable)

    fun sendWiFiWpa(type: Int, runnable: TimeoutRunnable?) =
        mPresenter.sendWiFiWpa(type, runnable)
}
