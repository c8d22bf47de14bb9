package com.mellavel.toothbrush_O1.utils

/**
 * Codes are matched by value, so each must stay unique. Declaration order does not matter (9 is
 * declared after 12).
 */
object BusEvent {

    val REGISTER_SUC = 1 //注册成功

    val REFRESH_SN = 2 //刷新牙刷序列号
    val REFRESH_BASE_INFO = 3 //刷新基础信息
    val CONNECT_STATE_CHANGED = 4 //连接状态改变
    val DEVICE_DELETED = 5 //设备删除
    val DEVICE_INFO_CLEAR = 6 //设备信息清除
    val SHOW_DATA_CHANGED = 7 //显示数据改变


    val DEVICE_BINDED = 8 //设备已绑定

    val SYC_DATA_ING = 10 //数据同步中
    val SYC_DATA_COMPLETE = 11 //数据同步完成
    val SYC_DATA_FAILE = 12 //数据同步失败
    val DEVICE_UNBINDDEVICE = 9 //设备解绑
    val DEVICE_INFO_BATTERY = 20 //设备电量信息
    val DEVICE_INFO_UPDATE_NAME = 21 //设备名称更新
    val DEVICE_THEME_BG_SHOW = 22 //主题背景出现
    val DEVICE_THEME_BG_HIDE = 23 //主题背景消失
    val FIRMWARE_READY = 30 //固件就绪
    val FIRMWARE_RECEIVE = 31 //固件接收
    val FIRMWARE_CRC_CHECK = 32 //固件CRC校验

    val DOMAIN_NAME = 41  //更新域名
    val WIFI_NAME = 42  //更新wifi名称
    val WIFI_PWD = 43  //更新wifi密码
    val WIFI_WPA = 44  //更新wifi wpa

    val USER_INFO_CHANGED = 100 // 刷新用户信息
    val PUSH_MSG_STATE_CHANGED = 110 // 消息推送状态改变


}
