/*
 * Static Android helpers reached through the companion object: Wi-Fi state and scan results, a
 * TextView with two links routed to AppManager, the current process name and its suffix, and
 * clipboard copy. The methods share no state, and each fetches the system service it needs from
 * the given Context on every call.
 */
package com.mellavel.toothbrush_O1.utils

import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.net.wifi.ScanResult
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.View
import android.widget.TextView
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.manager.AppManager

class SystemUtils {
    companion object {
        fun isWiFiEnabled(context: Context): Boolean {
            val wifiManager: WifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo: WifiInfo? = wifiManager.getConnectionInfo()
            val ipAddress: Int = wifiInfo?.getIpAddress() ?: 0
            // True when Wi-Fi is switched on or the connection info still carries a non-zero IP
            // address; a null WifiInfo counts as address 0.
            return wifiManager.isWifiEnabled() || ipAddress != 0
        }

        fun getWiFiList(context: Context): List<ScanResult> {
            val wifiManager: WifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // startScan only requests a scan, so the returned list may still come from an earlier
            // scan.
            wifiManager.startScan()
            return wifiManager.scanResults
        }

        //用户协议超链接
        fun launchUserProtocolPrivacy(context: Context, tv: TextView, placeholderRes: Int, url: String) {
            // The href values 1 and 2 are markers rather than URLs; the click handler below tells
            // the two links apart by them.
            val sq = "<a href='1'>${context.resources.getString(R.string.app_us_x)}</a>"
            val yd = "<a href='2'>${context.resources.getString(R.string.soft_ys_x)}</a>"
            tv.movementMethod = LinkMovementMethod.getInstance()
            tv.autoLinkMask = Linkify.WEB_URLS
            tv.highlightColor = Color.TRANSPARENT
            // placeholderRes must be a format string with two placeholders, filled with the
            // agreement link and then the privacy link.
            val text = context.resources.getString(placeholderRes, sq, yd)
            // Html.fromHtml gained the flags overload in API 24; older versions use the
            // single-argument form.
            val spanned: Spanned = if (Build.VERSION.SDK_INT >= 24) {
                Html.fromHtml(
                    text,
                    Html.FROM_HTML_MODE_LEGACY
                )
            } else {
                Html.fromHtml(text)
            }
            val spannedStr: SpannableStringBuilder = SpannableStringBuilder(spanned)
            // For each URLSpan that fromHtml created, a ClickableSpan is set over the same range
            // with the same flags and passes the given url to AppManager.
            val spans = spannedStr.getSpans(0, spanned.length, URLSpan::class.java)
            for (span in spans) {
                val start = spannedStr.getSpanStart(span)
                val end = spannedStr.getSpanEnd(span)
                val flags = spannedStr.getSpanFlags(span)
                val clickableSpan = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        if (span.url == "1") {
                           AppManager.toSoftXy(context,url)
                        } else if (span.url == "2") {
                            AppManager.toYszc(context,url)
                        }
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = false
                        ds.color = context.resources.getColor(R.color.blue_00)
                    }
                }
                spannedStr.setSpan(clickableSpan, start, end, flags)
            }
            tv.text = spannedStr
        }

        fun getProcessName(cxt: Context): String? {
            val pid = android.os.Process.myPid()
            val mActivityManager = cxt
                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // A null process list ends the search with null, as does a list with no entry for this
            // pid.
            for (appProcess in mActivityManager
                .runningAppProcesses ?: return null) {
                if (appProcess.pid == pid) {
                    return appProcess.processName
                }
            }
            return null
        }

        fun getProcessShortName(ctx: Context): String {
            var processName = getProcessName(ctx)
            // The main process, named like the package, gives ""; a name such as pkg:push gives
            // push; a null name gives "".
            return if (processName == ctx.packageName) {
                ""
            } else if (null != processName && processName.lastIndexOf(":") >= 0) {
                processName = processName.substring(processName.lastIndexOf(":") + 1)
                processName
            } else processName ?: ""
        }

        /**
         * Any exception from the clipboard service is caught and reported as false; data is copied
         * as its toString text.
         */
        fun copyData2Clipboard(context: Context, data: Any): Boolean = let {
            try {
                val myClipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val myClip = ClipData.newPlainText("Label",data.toString())
                myClipboard.setPrimaryClip(myClip)
                true
            }catch (e: java.lang.Exception) {
                false
            }
        }
    }

}
