/*
 * Fetches policy documents from AppService in the current language and either shows them or passes
 * them to a caller, and runs the in-app update flow. The update flow checks the version, asks for
 * confirmation, downloads the APK with DownloadManager into the app's external downloads folder,
 * and then waits for a completion broadcast. When it arrives, the package name and signatures are
 * checked before the system installer opens. Network calls are asynchronous, and results are
 * checked with RespChecker inside the callbacks. Logging out clears stored user state and restarts
 * MainActivity.
 */
package com.mellavel.toothbrush_O1.manager

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment

import androidx.core.content.FileProvider

import com.mellavel.toothbrush_O1.GApplication
import com.mellavel.toothbrush_O1.MainActivity
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.ShowHtmlActivity
import com.mellavel.toothbrush_O1.pojo.AppVersionResult
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.ProtocolResult
import com.mellavel.toothbrush_O1.pojo.RespChecker
import com.mellavel.toothbrush_O1.services.AppService
import com.mellavel.toothbrush_O1.services.BLeService
import com.mellavel.toothbrush_O1.utils.Constants
import com.mellavel.toothbrush_O1.utils.DataUtils
import com.mellavel.toothbrush_O1.utils.LanguageUtils
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.mellavel.toothbrush_O1.widgets.TDialog
import com.mellavel.toothbrush_O1.widgets.ToastUtils

import java.io.File

object AppManager {


    var mLanguage: String? = null

    /**
     * Logged-out users get a code converted from LanguageUtils' language type, while logged-in
     * users get the application's stored language text. The application context must be a
     * GApplication, or the cast throws ClassCastException.
     */
    fun getLanguage(context: Context): String {
        val gApplication = context.applicationContext as GApplication
        return if (!gApplication.isUserLogin()) {
            val languageType: Int = LanguageUtils.getLanguageType()
            Constants.LanguageType.convertType(languageType)
        } else {
            gApplication.getLanguageTypeText()
        }
    }

    /**
     * Requests protocol type "2" and opens ShowHtmlActivity with "title" and "data" extras. Title
     * and content are read with non-null assertions, so a response that passes the check but has
     * null data throws here.
     */
    fun toSoftXy(context: Context, url: String = "") {
        val appService = AppService()
        val mDialog = CProgressDialog(context)
        mDialog.setMessage(R.string.loading)
        mDialog.show()
        appService.protocol(url, "2", getLanguage(context), object :
                ResultCallBack<BaseNetResponseData<ProtocolResult>>() {
            override fun call(code: Int, result: BaseNetResponseData<ProtocolResult>?) {
                // The dialog is dismissed before the result is checked, so it closes on both
                // success and failure.
                mDialog.dismiss()
                val checker = RespChecker(context, code, result)
                if (checker.checkResult()) {
                    val intent = Intent(context, ShowHtmlActivity::class.java)
                    intent.putExtra("title", result!!.data!!.title)
                    intent.putExtra("data", result.data!!.content)
                    context.startActivity(intent)
                }
            }
        })
    }

    /**
     * Does the same as toSoftXy with protocol type "1", but opens the page through
     * ShowHtmlActivity.launch with an empty string as its third argument.
     */
    fun toYszc(context: Context, url: String = "") {
        val appService = AppService()
        val mDialog = CProgressDialog(context)
        mDialog.setMessage(R.string.loading)
        mDialog.show()
        appService.protocol(url, "1", getLanguage(context), object :
                ResultCallBack<BaseNetResponseData<ProtocolResult>>() {
            override fun call(code: Int, result: BaseNetResponseData<ProtocolResult>?) {
                mDialog.dismiss()
                val checker = RespChecker(context, code, result)
                if (checker.checkResult()) {
                    ShowHtmlActivity.launch(context, result!!.data!!.title, "", result.data!!.content)
                }
            }
        })
    }


    /**
     * Requests protocol type "3" without a progress dialog. The callback runs only when
     * RespChecker passes, and receives null if the response has no data. When the check fails, the
     * callback is never invoked, so callers get no signal.
     */
    fun getPeriodHealthUrl(context: Context, url: String = "",callback: (result: ProtocolResult?) -> Unit) {
        val appService = AppService()
        appService.protocol(url, "3", getLanguage(context), object :
                ResultCallBack<BaseNetResponseData<ProtocolResult>>() {
            override fun call(code: Int, result: BaseNetResponseData<ProtocolResult>?) {
                val checker = RespChecker(context, code, result)
                if (checker.checkResult()) {
                    if (result?.data==null){
                        callback.invoke(null)
                    }else{
                        callback.invoke(result.data!!)
                    }
                }
            }
        })
    }




    fun checkUpdate(context: Context) {
        val mDialog = CProgressDialog(context)
        mDialog.setMessage("")
        mDialog.show()
        AppService().checkVersion(object : ResultCallBack<BaseNetResponseData<AppVersionResult>>() {
            override fun call(
                code: Int,
                result: BaseNetResponseData<AppVersionResult>?
            ) {
                mDialog.dismiss()
                // An update is offered only when the response code is the string "1", data is
                // present and its url is not blank. Every other outcome shows the already-newest
                // toast, including a null result.
                if ("1" == result?.code && null != result.data && !result.data!!.url.isNullOrBlank()) {
                    val downloadUrl = result.data?.url ?: ""
                    showUpdateDialog(context, downloadUrl)
                } else {
                    val gApplication = context.applicationContext as GApplication
                    gApplication.showToast(R.string.already_newest)
                }
            }
        })
    }

    /**
     * Cancel and confirm labels are passed in that order. Button index 1 starts the download, and
     * any other index only closes the dialog.
     */
    private fun showUpdateDialog(context: Context, url: String) {
        val dialog = TDialog(context)
        dialog.setTitle("")
        dialog.messageTextView.text = context.getString(R.string.app_update_msg)
        dialog.setButton(context.getString(R.string.const_label_cancel), context.getString(R.string.const_label_sure))
        dialog.setOnButtonClick(object : TDialog.OnButtonClick {
            override fun onClick(index: Int) {
                dialog.dismiss()
                if (index == 1) {
                    downloadApk(context, url)
                }
            }
        })
        dialog.show()
    }

    private fun downloadApk(context: Context, url: String) {
        ToastUtils.show(context, R.string.updating)
        val uri = Uri.parse(url)
        // 获取文件名
        var fileName = ""
        // The file name is the text after the last slash, so a URL ending in /files/app.apk saves
        // as app.apk. A URL with no slash gets the current millisecond time plus ".apk".
        val index = url.lastIndexOf("/")
        if (index >= 0) {
            val realName = url.substring(index + 1)
            fileName = realName
        } else {
            val currentTime = System.currentTimeMillis()
            fileName = "$currentTime.apk"
        }
        val request = DownloadManager.Request(uri)
        // Both network types are OR-ed together, so the download may run on mobile data as well as
        // Wi-Fi.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
        request.setVisibleInDownloadsUi(true)


        // The file goes in an app-specific external directory. The same targetFile is later
        // verified and handed to the installer.
        val targetFile = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName)
        val destinationUri = Uri.fromFile(targetFile)
        request.setDestinationUri(destinationUri)
        val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The returned id is captured by the receiver so it can pick out this download among all
        // completion broadcasts.
        val downloadId = dm.enqueue(request)
        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // The completion broadcast fires for every DownloadManager download in the system, so the
        // receiver compares ids before acting.
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(ctx: Context?, intent: Intent) {
                val completeDownLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                if (completeDownLoadId == downloadId) {
                    // The receiver is unregistered on the first matching broadcast, so it handles
                    // this download once. Broadcasts for other ids leave it registered.
                    context.unregisterReceiver(this)
                    // A null URI means the download did not finish successfully, so nothing is
                    // installed.
                    val uri: Uri? = dm.getUriForDownloadedFile(completeDownLoadId)
                    if (uri == null) {
                        return
                    }
                    // Installation goes ahead only if the downloaded archive matches this app's
                    // package and signing certificates.
                    if (!isSameAppPackage(context, targetFile)) {
                        return
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//版本在7.0以上是不能直接通过uri访问的
                        val fileUri = FileProvider.getUriForFile(
                            context,
                            context.getPackageName() + ".fileProvider",
                            targetFile
                        )
                        val install = Intent(Intent.ACTION_VIEW)
                        install.setDataAndType(fileUri, "application/vnd.android.package-archive")
                        // NEW_TASK is needed because the context may not be an Activity. The
                        // read-URI grant lets the installer open the content URI.
                        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        context.startActivity(install)
                    } else {
                        val install = Intent(Intent.ACTION_VIEW)
                        // Below Android 7.0, the plain file URI from the download destination is
                        // passed directly.
                        install.setDataAndType(destinationUri, "application/vnd.android.package-archive")
                        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(install)
                    }
                }
            }
        }, filter)
    }

    /**
     * Returns true only if the APK parses, its package name equals this app's, both signature
     * arrays are non-null, the archive's array is non-empty, and the two arrays hold the same
     * signatures. Comparing sets ignores order and duplicates. GET_SIGNATURES and the signatures
     * field are deprecated, which is why the warning is suppressed.
     */
    @Suppress("DEPRECATION")
    private fun isSameAppPackage(context: Context, apk: File): Boolean {
        val pm = context.packageManager
        val archive = pm.getPackageArchiveInfo(apk.path, PackageManager.GET_SIGNATURES) ?: return false
        if (archive.packageName != context.packageName) {
            return false
        }
        val installed = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
        val archiveSigs = archive.signatures
        val installedSigs = installed.signatures
        if (archiveSigs == null || installedSigs == null || archiveSigs.isEmpty()) {
            return false
        }
        return archiveSigs.toSet() == installedSigs.toSet()
    }

    fun loginOut(activity: Activity) {
        // Stored login data, the current user id and bindings are cleared before MainActivity
        // starts, so it starts logged out.
        GApplication.instance().getCommShared().setCurrentUserId("")
        DataUtils.loginOut()
        DeviceBindManager.clear()
        val intent = Intent(activity, MainActivity::class.java)
        // MainActivity is started with flag_login set to true.
        intent.putExtra("flag_login", true)
        activity.startActivity(
            intent
        )
        // The Bluetooth connection is closed after the new activity has been requested.
        BLeService.disConnect()
        // This is called after startActivity and passes zero for both animations, so the switch
        // has no transition animation.
        activity.overridePendingTransition(0, 0)
    }
}
