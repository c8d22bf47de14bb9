package com.mellavel.toothbrush_O1.services.presenter

object  BleCommond {
    /**
     * 0xEE is beyond the signed Byte range, so VERSION holds -18.
     */
    val VERSION: Byte = 0xEE.toByte()
    enum class SYSTEM(val v: Int) {
        // Codes are Ints; toByte() turns 0xFE into -2 and 0xAA into -86.
        FROM_MOB_DEV(0xFE),
        FROM_PC(0x0A),
        FROM_BRUSH(1)
    }

    enum class COMP(val v: Int) {
        FROM_DEV_SEND(1),
        FROM_USER_MOB_DEV_SEND(2),
    }

    /**
     * Paired codes differ by one, e.g. GET_BASE_INFO 0x0D is answered by NOTIFY_BASE_INFO 0x0E.
     * Entries are not in numeric order.
     */
    enum class MSG(val v: Int) {
        TO_SYC_USER_BURSH_INFO(1), //同步用户牙刷数据
        NOTIFY_TO_SYC_USER_BURSH_INFO(2),  //同步用户牙刷数据
        GET_USER_BURSH_INFO(3), //获取用户牙刷数据
        NOTIFY_GET_USER_BURSH_INFO(4), //获取用户牙刷数据
        GET_BASE_INFO(0x0D), //获取设备基本信息
        NOTIFY_BASE_INFO(0x0E), // 通知客户端设备基本信息
        SET_BASE_INFO(0x0F), //设置设备基本信息
        SYC_YJS(7), //拉取APP上次刷牙记录
        NOTIFY_SYC_YJS(8), //通知APP本次刷牙记录
        CHARLIGHT(9), // 手动充电指示灯
        NOTIFY_CHARLIGHT(10), // 手动充电指示灯
        SET_CHAR_LIGHT(0x0B), // 设置充电照明灯亮灯天数
        /**
         * SET_BASEINFO (16) is a separate code from SET_BASE_INFO (0x0F).
         */
        SET_BASEINFO(16), // 设备待机时间和语言设置
        REQ_JZ_TLY(17), // 强制校准，充电和提灵引唤醒
        NOTIFY_TLYJZ(18), // 手机校准信息
        NOTIFY_SET_CHARLIGHT(0x0C),  // 设置充电照明灯亮灯天数
        GET_MINGANINFO(0x13), //获取敏感等级信息
        NOTIFY_MINGANINFO(0x14), //敏感等级信息
        SET_MINGANINFO(0x15), //设置敏感等级
        NOTIFY_SET_MINGANINFO(0x16), //设置敏感等级信息
        SET_RECOVER(0x19), //恢复出厂设置
        NOTIFY_SET_RECOVER(0x1A), //恢复出厂设置信息
        FIRMWARE_UPDATE_INFO(0x2C),  //刷新固件升级信息，2C
        FIRMWARE_UPDATE_INFO_RESP(0x2D),  //响应刷新固件升级信息，2D
        FIRMWARE_UPDATE_DATA(0x2E),  //更新固件数据，2E
        FIRMWARE_UPDATE_DATA_RESP(0x2F),  //响应更新固件数据，2F
        FIRMWARE_UPDATE_CRC(0x30),  //更新完成，发送校验和，进行CRC校验，30
        FIRMWARE_UPDATE_CRC_RESP(0x31),  //校验结果，31
        DOMAIN_NAME(0xAA),  //设置域名数
        DOMAIN_NAME_RESP(0xAB),  //设置域名数返回
        WIFI_NAME(0x40),  //设置wifi名称
        WIFI_NAME_RESP(0x41),  //设置wifi名称返回
        WIFI_PWD(0x42),  //设置wifi密码
        WIFI_PWD_RESP(0x43),  //设置wifi密码返回
        WIFI_WPA(0x4C),  //设置wifi加密方案
        WIFI_WPA_RESP(0x4D), //设置wifi加密方案返回
    }
}
