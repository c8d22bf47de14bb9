/*
 * Exposes the toothbrush's Bluetooth operations through one process-wide object. Every member
 * forwards to a single BleServicePresenter, except disConnect, which calls BLeManager directly,
 * and name, which is a constant. As a result, connection state, caches and listeners live in that
 * presenter and are shared by every caller. init asks the presenter to load its serial number and
 * then its address. Most reads and writes take an optional TimeoutRunnable for their outcome.
 * Cached getters such as minganInfoCache return stored values, and the add/remove listener pairs
 * deliver later changes.
 */
package com.mellavel.toothbrush_O1.services

import android.content.Context

import com.mellavel.toothbrush_O1.manager.BLeManager
import com.mellavel.toothbrush_O1.pojo.BrushBaseInfo
import com.mellavel.toothbrush_O1.pojo.CharLightInfo
import com.mellavel.toothbrush_O1.pojo.SensitiveInfo
import com.mellavel.toothbrush_O1.pojo.ToothbrushData
import com.mellavel.toothbrush_O1.pojo.WeatherInfoResult
import com.mellavel.toothbrush_O1.services.presenter.BleServicePresenter
import com.mellavel.toothbrush_O1.services.presenter.TimeoutRunnable
import com.mellavel.toothbrush_O1.utils.AppUtils

/**
 * Ble服务类
 * 提供所有蓝牙控制接口
 */
object BLeService {

    /**
     * This is the one presenter behind every delegating member. Nothing in this object reassigns
     * it, so state kept in it lasts as long as the object does.
     */
    private var mPresenter = BleServicePresenter()

    /**
     * Returns a fixed string that does not depend on the presenter or on anything passed to
     * setName.
     */
    val name: String
        get() = "PlanckO1"

    /**
     * Read through from the presenter on each access, so a value written by setSn or loaded in
     * init shows up here at once.
     */
    val sn: String?
        get() = mPresenter.sn

    /**
     * This is the presenter's current MAC address, or null. readFirmwareVersion uses the same
     * source and does nothing when it is null.
     */
    val connectedAdddress: String?
        get() = mPresenter.getMac()


    /**
     * 重置缓存
     */
    fun reset() = mPresenter.reset()

    /**
     * Evaluated live on every read, so polling it reflects the presenter's current sync state;
     * this object keeps no copy.
     */
    val isSycing: Boolean
        get() = mPresenter.isSycing

    /**
     * 为机设名
     */
    fun setName(name: String) = mPresenter.setDeviceName(name)

    /**
     * A separate presenter flag from isSycing, also read live on each access rather than stored
     * here.
     */
    val isSycSUc: Boolean
        get() = mPresenter.isSycSuc

    /**
     * 初始化
     */
    fun init(context: Context) {
        // The serial number is initialised first, then the address, both inside the presenter.
        mPresenter.initSn()
        mPresenter.initAddr()
    }

    /**
     * 设置Sn
     */
    fun setSn(sn: String) { mPresenter.sn = sn }

    /**
     * 列出Sn
     */
    fun listSn(runnable: Runnable) = mPresenter.listSn(runnable)

    /**
     * 连接指定Mac地址的牙刷
     */
    fun connect(addr: String) = mPresenter.connect(addr)

    /**
     * 连接最后一台牙刷
     */
    fun connect() = mPresenter.connect()

    /**
     * 是否与指定Mac地址的牙刷已经连接
     */
    fun isConnected(addr: String, sn: String) = mPresenter.isConnected(addr, sn)

    /**
     * 获取缓存的牙刷敏感度信息
     * 监听数据变化见 [getMinganInfo]
     */
    val minganInfoCache: SensitiveInfo
        get() = mPresenter.getMinganInfoCache()

    /**
     * 监听连接结果变化的事件
     */
    fun setOnConnectResultListener(r: BleServicePresenter.OnConnectResult) =
        mPresenter.setOnConnectResultListener(r)

    /**
     * 注销 [setOnConnectResultListener] 监听过的连接事件
     */
    fun removeOnConnectResultListener(r: BleServicePresenter.OnConnectResult) =
        mPresenter.removeConnectResultListener(r)

    /**
     * 手动断开蓝牙连接
     */
    fun disConnect() = BLeManager.disConnect()

    /**
     * 作用是向牙刷写入断开网络指令 并断开蓝牙连接
     */
    fun disWifiBleConnect(addr: String) = mPresenter.disconnect(addr)
    /**
     * Delegates to the presenter's disLastConnect, which is a different call from the disconnect
     * used by disWifiBleConnect above.
     */
    fun disLastConnect(addr: String) = mPresenter.disLastConnect(addr)

    /**
     * 设置牙刷敏感度信息
     */
    fun setMinganInfo(minganInfo: SensitiveInfo, runnable: TimeoutRunnable?) =
        mPresenter.setMinganInfo(minganInfo, runnable)

    /**
     * 获取缓存的充电灯信息
     * 监听数据变化见 [getChargingLightInfo]
     */
    val chargingLightInfo: CharLightInfo?
        get() = mPresenter.getCharLightInfo();

    /**
     * 获取充电灯信息
     */
    fun syncChargingLightInfo() = mPresenter.getChargingLightInfo(null)


    /**
     * 同步提示校准信息
     */
    fun tlyJz(
        xyz: Int,
        runnable: TimeoutRunnable?
    ) = mPresenter.tlyJz(xyz, runnable)

    /**
     * 牙刷恢复出厂设置
     */
    fun restoreFactory(runnable: TimeoutRunnable?) = mPresenter.restoreFactory(runnable)

    /**
     * 进入固件升级模式
     */
    fun entryFirmwareUpdateMode(
        version: String,
        size: Int,
        runnable: TimeoutRunnable?
    ) = mPresenter.entryFirmwareUpdateMode(version, size, runnable)

    /**
     * 发送固件数据
     */
    fun sendFirmwareData(arr: ByteArray, runnable: TimeoutRunnable?) =
        mPresenter.sendFirmwareData(arr, runnable)

    /**
     * 发送校验MD5
     */
    fun checkFirmwareMd5(arr: ByteArray, runnable: TimeoutRunnable?) =
        mPresenter.checkFirmwareMd5(arr, runnable)


    /**
     * 更新当地天气信息
     */
    fun updateWeather(weather: WeatherInfoResult) =
        mPresenter.updateWeather(AppUtils.convertWeather(weather.icon), weather.temp)

    /**
     * 发送域名
     */
    fun sendDomainName(name: String, runnable: TimeoutRunnable?) =
        mPresenter.sendDomainName(name, runnable)


    /**
     * 发送WiFi名
     */
    fun sendWiFiName(name: String, runnable: TimeoutRunnable?) =
        mPresenter.sendWiFiName(name, runnable)

    /**
     * 发送WiFi密码
     */
    fun sendWiFiPwd(name: String, runnable: TimeoutRunnable?) = mPresenter.sendWiFiPwd(name, runnable)

    /**
     * 设置WiFi密码类型
     */
    fun sendWiFiWpa(type: Int, runnable: TimeoutRunnable?) = mPresenter.sendWiFiWpa(type, runnable)

    /**
     * 获取充电灯信息
     */
    fun getChargingLightInfo(runnable: TimeoutRunnable?) =
        mPresenter.getChargingLightInfo(runnable)

    /**
     * 同步Yjs数据
     */
    fun sycYjs(
        datas: ByteArray,
        runnable: TimeoutRunnable?
    ) = mPresenter.sycYjs(datas, runnable)

    /**
     * 设置开关充电灯
     */
    fun writeChargingLightEnable(value: Int, runnable: TimeoutRunnable?) =
        mPresenter.writeChargingLightEnable(value, runnable)

    /**
     * Writes a whole CharLightInfo, whereas writeChargingLightEnable sends only an integer switch
     * value.
     */
    fun writeChargingLightInfo(
        info: CharLightInfo,
        runnable: TimeoutRunnable?
    ) = mPresenter.writeChargingLightInfo(info, runnable)

    /**
     * Registers a listener on the presenter for charging-light updates; detach it with
     * removeOnCharLightListener.
     */
    fun addOnCharLightListener(lis: BleServicePresenter.OnCharLightListener) =
        mPresenter.addOnCharLightListener(lis)

    fun removeOnCharLightListener(lis: BleServicePresenter.OnCharLightListener) =
        mPresenter.removeOnCharLightListener(lis)

    /**
     * Checks the presenter's connection with no arguments, unlike isConnected(addr, sn), which
     * passes an address and serial number to the presenter.
     */
    fun isConnected(): Boolean = mPresenter.isConnected()

    /**
     * Cached settings; volid stays false until the brush has sent them.
     */
    fun getBrushSettingInfo(): BrushBaseInfo = mPresenter.getBrushSettingInfo()

    /**
     * Takes a non-null TimeoutRunnable, while getBaseInfo accepts null, so a request made with
     * null leaves nothing to pass here.
     */
    fun removeBaseInfoLisenter(result: TimeoutRunnable) =
        mPresenter.removeBaseInfoLisenter(result)

    /**
     * Requests base info through the presenter; pass null when no callback is wanted.
     */
    fun getBaseInfo(result: TimeoutRunnable?) = mPresenter.getBaseInfo(result)

    //===设置界面=========================================================================================

    /**
     * 刷牙数据监听
     */
    fun addOnBrushDataListener(lis: BleServicePresenter.OnBrushDataListener) =
        mPresenter.addOnBrushDataListener(lis)

    /**
     * Pairs with addOnBrushDataListener; both forward directly to the presenter.
     */
    fun removeOnBrushDataListener(lis: BleServicePresenter.OnBrushDataListener) =
        mPresenter.removeOnBrushDataListener(lis)

    //===设置界面=========================================================================================

    //写出震动模式
    fun writeVibrationMode(value: Int, runnable: TimeoutRunnable?) =
        mPresenter.writeVibrationMode(value, runnable)

    //写出开机音乐提示 //1开启 0关闭
    fun writeOpenMusicEnable(value: Boolean, runnable: TimeoutRunnable?) =
        mPresenter.writeOpenMusicEnable(if (value) 1 else 0, runnable)

    //写出刷牙时间
    fun writeBrushLen(value: Int, runnable: TimeoutRunnable?) =
        mPresenter.writeBrushLen(value, runnable)

    //获取牙刷的刷牙记录
    val toothbrushData: ToothbrushData?
        get() = mPresenter.getToothbrushData()

    //===设置界面=========================================================================================

    //写惯用手
    fun writeHandType(value: Int, runnable: TimeoutRunnable?) =
        mPresenter.writeHandType(value, runnable)

    //写入开机音乐
    fun writeOpenMusicType(value: Int, runnable: TimeoutRunnable?) =
        mPresenter.writeOpenMusicType(value, runnable)

    //写入主题
    fun writeThemeMode(value: Int, runnable: TimeoutRunnable?) =
        mPresenter.writeThemeMode(value, runnable)

    //获取牙刷敏感度信息
    fun getMinganInfo(runnable: TimeoutRunnable?) =
        mPresenter.getMinganInfo(runnable)

    /**
     * Reads the firmware revision for the current MAC address and hands the result, a nullable
     * String, to the callback.
     */
    fun readFirmwareVersion(callback: (String?) -> Unit) {
        // With no MAC the method returns at once and the callback is never invoked, so callers
        // must not wait on it in that case.
        val mac = mPresenter.getMac() ?: return
        mPresenter.readFirmwareRevision(mac, callback)
    }
}
