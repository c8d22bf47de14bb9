/*
 * Builds the share link by putting mac, sn and nick into SHARE_URL's three positional
 * placeholders.
 */
package com.mellavel.toothbrush_O1.datas

object App {
    const val SHARE_URL = "https://www.brush-vendor.example/download/down.html?mac=%1s&sn=%2s&nick=%3s"
    fun getShareUrl(mac: String, sn: String, nick: String): String {
        return String.format(SHARE_URL, mac, sn, nick)
    }
}
