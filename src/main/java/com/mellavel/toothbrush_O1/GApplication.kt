/*
 * Application-wide hub: at startup it sets up file logging, crash reporting, a background Handler
 * thread, a main-thread Handler and the shared-preference wrappers. It then applies the logged-in
 * user's theme and language and asks for a location fix. Other code reaches all of this through
 * instance(), which works only after onCreate has run. Toasts are queued on the background
 * handler, and AppCallback tracks the resumed activity for getActivity and showToast. The per-user
 * LocalShared exists only once a user id is stored, so initLocalShared must run after login before
 * getLocalShared is used.
 */
package com.mellavel.toothbrush_O1

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.mellavel.toothbrush_O1.manager.BLeManager
import com.mellavel.toothbrush_O1.pojo.RegionItem
import com.mellavel.toothbrush_O1.utils.AppUtils
import com.mellavel.toothbrush_O1.utils.CommShared
import com.mellavel.toothbrush_O1.utils.Constants
import com.mellavel.toothbrush_O1.utils.DataUtils
import com.mellavel.toothbrush_O1.utils.LanguageUtils
import com.mellavel.toothbrush_O1.utils.LocalShared
import com.mellavel.toothbrush_O1.utils.SystemUtils
import com.mjzuo.location.GeocodingManager
import com.mjzuo.location.bean.Latlng
import com.mjzuo.location.location.GoogleGeocoding
import com.mjzuo.location.location.IGeocoding
import com.mob.MobSDK
import com.mob.OperationCallback
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mars.xlog.Log
import com.tencent.mars.xlog.Xlog

import java.io.File
import java.util.Locale

import kotlin.properties.Delegates

class GApplication : Application() {


    companion object {
        var application: Application? = null
        /**
         * Delegates.notNull makes instance() throw IllegalStateException if it is read before
         * onCreate assigns it.
         */
        private var mApp: GApplication by Delegates.notNull() // 方便调用app
        fun instance() = mApp // 瞎写的讨厌的方便调用……
    }

    private val mHandlerThread = HandlerThread("BaseApplication")
    private lateinit var mToast: ToastAction // 公用Toast
    private lateinit var mHandler: Handler // 异步线程hand
    private lateinit var mUiHandler: Handler // 主线程hand
    private lateinit var mCommShared: CommShared // 公共文件
    /**
     * Assigned only by initLocalShared when a user id exists; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mShared: LocalShared // 用户本地文件
    private var mRegionItem: RegionItem? = null
    private var mLocale: Locale? = null
    private var mContext: Activity? = null // 全局context——activity

    fun getAsyncHandler(): Handler {
        return mHandler // APP全局异步handler
    }

    fun getUiHandler(): Handler {
        return mUiHandler // APP全局主线程handler
    }

    /**
     * Precondition: a non-blank user id must have been present when initLocalShared last ran.
     */
    fun getLocalShared(): LocalShared { // 本地用户文件
        return mShared
    }

    fun getCommShared(): CommShared { // APP公用文件
        return mCommShared
    }

    // Not getUserId(): Context has a hidden getUserId() of its own.
    val userId_2: String // 用户ID
        get() = mCommShared.getCurrentUserId()

    fun getActivity(): Activity? { // APP 全局属性-当窗口
        return mContext
    }

    fun setActivity(activity: Activity?) { // 设置 全局activity
        mContext = activity
    }

    override fun onCreate() {
        super.onCreate()
        // Set first so instance() works for code called later in this method.
        mApp = this
        this.initXlog(SystemUtils.getProcessShortName(this)) // xlog初始化
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false) // 腾讯 bug
        // 异步App初始化部分
        mHandlerThread.start()
        // The looper is read only after start(); the toast runner and every getAsyncHandler()
        // caller share this one thread.
        mHandler = Handler(mHandlerThread.looper)
        // One ToastAction is reused for every toast; showToast rewrites its text and reposts it.
        mToast = ToastAction(this, mHandler)
        // 主线程APP初始化部分
        mUiHandler = Handler(Looper.getMainLooper())
        // 公共shared文件初始化部分
        mCommShared = CommShared(this)
        // 本地shared文件初始化部分
        initLocalShared() // 当用户登陆后，会调用此函数
        // 如若用户已登录，初始化部分
        if (isUserLogin()) {
            // Runs only when logged in, because it reads the per-user LocalShared set up just
            // above.
            initUserData()
        }
        // Assigned after the setup above; location() below relies on it to send its broadcast.
        application = this
        BLeManager.initData(this)
        // 获取位置信息
        location()
        registerActivityLifecycleCallbacks(AppCallback()) //注册Application的生命周期管理
        // Reports privacy-policy consent as granted; success is ignored and failures are only
        // printed.
        MobSDK.submitPolicyGrantResult(true, object : OperationCallback<Void>() {
            override fun onComplete(t: Void?) {
                // 隐私协议授权结果
            }

            override fun onFailure(throwable: Throwable?) {
                throwable?.printStackTrace()
            }

        })

    }

    private fun initUserData(){
        // 初始化主题
        val themeMode: Int = getLocalShared().getThemeMode()
        // Only when the user has not chosen to follow the system theme: stored 1 calls
        // setThemeMode(true), 2 calls setThemeMode(false), and any other value leaves the theme
        // alone.
        if (!getLocalShared().isThemeModeFlowSystem()){
            when(themeMode){
                1, 2 ->{
                    AppUtils.setThemeMode(themeMode == 1)
                }
                else ->{}
            }
        }
        changeDefaultLanguage() // 设置默认语言
    }

    private fun changeDefaultLanguage() { // 设置默认语言
        val type = getLocalShared().getLanguageType()
        // Only the unset value -1 is replaced, with the detected system language saved in its
        // place; any other value, even another negative one, is kept.
        if (type != -1) return
        val languageType = LanguageUtils.getLanguageType()
        getLocalShared().setLanguageType(languageType)
    }

    /***
     * 在用户登录后需要完成初始化
     */
    fun initLocalShared(){
        val userId = mCommShared.getCurrentUserId()
        // A blank id leaves mShared untouched, so it stays uninitialized or keeps the previously
        // assigned user's file.
        if (userId.isNotBlank()) {
            mShared = LocalShared(this, userId) // 本地用户文件
        }
    }

    fun isUserLogin(): Boolean {//用户登录判断
        // Login state is just a non-blank current user id in CommShared.
        return mCommShared.getCurrentUserId().isNotBlank()
    }

    fun isLanguageChinese(): Boolean {
        // Reads LocalShared directly, so it needs a logged-in user; 1 is the value treated as
        // Chinese.
        return getLocalShared().getLanguageType() == 1
    }

    fun getLanguageType(): Int {
        // Falls back to the detected system language when logged out or when the stored value is
        // negative; for example, stored -1 returns LanguageUtils.getLanguageType(), while stored 2
        // returns 2.
        if (!isUserLogin()){
            return LanguageUtils.getLanguageType()
        }
        val type: Int = getLocalShared().getLanguageType()
        return if (type < 0) LanguageUtils.getLanguageType() else type
    }

    fun getLanguageTypeText():String{
        return Constants.LanguageType.convertType(getLanguageType())
    }

    fun showToast(resId: Int) {
        // Resolves the string with the current activity when there is one, else with the
        // application context.
        val ctx: Context = this.getActivity()?.let {
            it
        } ?: this
        showToast(ctx.getString(resId))
    }

    fun showToast(s: CharSequence) {
        // A one-argument call resolves to this overload rather than the default-argument one, so
        // it shows LENGTH_LONG.
        showToast(s, Toast.LENGTH_LONG)
    }

    fun showToastLong(s: CharSequence) {
        showToast(s, Toast.LENGTH_LONG)
    }

    fun showToast(s: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
        // Dropping a not-yet-run post means rapid calls show only the latest text; the toast is
        // then built on the background handler thread.
        this.mHandler.removeCallbacks(this.mToast)
        this.mToast.updateText(s, duration)
        this.mHandler.post(this.mToast)
    }

    fun isDarkTheme(context: Context): Boolean {
        // Masks out the night bits, e.g. uiMode 0x21 and 0x30 gives 0x20, which equals
        // UI_MODE_NIGHT_YES.
        val flag =
            context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return flag == Configuration.UI_MODE_NIGHT_YES
    }

    fun setRegionItem(item: RegionItem){
        mRegionItem = item
    }

    fun getRegionItem(): RegionItem?{
        // Loads from CommShared on first use; if that returns null, the load is retried on every
        // call. setRegionItem changes only this cached copy.
        if (mRegionItem == null){
            mRegionItem = mCommShared.getRegionItem()
        }
        return mRegionItem
    }

    private fun initXlog(name: String) {
        try{
            System.loadLibrary("c++_shared");
            System.loadLibrary("marsxlog")
        }catch (e: Exception){
            e.printStackTrace()
        }
        // Logs go in a log folder under the app's external cache directory, created if missing.
        val logFile = File(externalCacheDir, "log")
        if(!logFile.exists())logFile.mkdirs()
        // Gives each process its own file prefix, e.g. name "remote" gives "mellavel3_log_remote",
        // a blank name gives "mellavel3_log".
        val pids = if (name.isBlank()) "" else "_$name"
        val date = "mellavel3_log$pids"
        val config = Xlog.XLogConfig()
        config.level = Xlog.LEVEL_ALL
        config.mode = 0 // 异步写入
        config.cachedir = ""
        config.logdir = logFile.absolutePath
        config.nameprefix = date
        config.compresslevel = 5
        config.compressmode = Xlog.ZLIB_MODE
        config.cachedays = 60
        // The implementation is set before openLogInstance; the opened instance is then handed to
        // the app's own Log utility, with console output off and buffered entries flushed once.
        Log.setLogImp(Xlog())
        val logInstance = Log.openLogInstance(config)
        logInstance.setConsoleLogOpen(false)
        logInstance.appenderFlush()
        com.mellavel.toothbrush_O1.utils.Log.setLogInstance(logInstance)
    }

    /**
     * Runnable holding the latest text and duration: showToast writes them on the caller's thread,
     * and run() reads them on the handler thread.
     */
    class ToastAction(private val context: Context, private val handler: Handler) : Runnable{
        private var mContentMsg: CharSequence? = null
        private var mDuration = 0
        private var mToast: Toast? = null

        fun updateText(s: CharSequence, duration: Int) {
            mContentMsg = s
            mDuration = duration
        }

        override fun run() {
            // Cancelling the previous toast first keeps at most one toast from this runner on
            // screen; with no text set, nothing new is shown.
            mToast?.let {
                it.cancel()
            }
            mContentMsg?.let {
                val toast = Toast.makeText(context, it, mDuration)
                toast.show()
                mToast = toast
            }
        }
    }

    public fun location(){
        val geoOption = GeocodingManager.GeoOption()
            .setGeoType(4).setOption(
            GoogleGeocoding.SiLoOption().setGpsFirst(true)
        )
            .setGeoType(0)
        val geocodingManager = GeocodingManager(this, geoOption)
        geocodingManager.start(object : IGeocoding.ISiLoResponseListener {
            override fun onSuccess(latLng: Latlng) {
                // On a fix, the coordinates are saved through DataUtils and as narrowed floats in
                // CommShared, then an action.location local broadcast tells listeners to reread
                // them; onFail does nothing.
                DataUtils.saveLocationInfo(latLng.latitude, latLng.longitude)
                mCommShared.setLongitude(latLng.longitude.toFloat())
                mCommShared.setLatitude(latLng.latitude.toFloat())
                application?.let {
                    LocalBroadcastManager.getInstance(it).sendBroadcast(
                        Intent(
                            "action.location"))
                }

            }

            override fun onFail(errorMsg: String) {
            }
        })
    }



    /**
     * Keeps the resumed activity as the app's current one (getActivity), cleared when it goes away.
     */
    inner class AppCallback : ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {
            setActivity(activity)
        }
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {
            // Clears only if the destroyed activity is still the current one: after A and then B
            // resume, destroying A keeps B as current.
            if (getActivity() === activity) setActivity(null)
        }
    }
}
