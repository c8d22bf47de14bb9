/*
 * Turns the screen into an edge-to-edge page under a transparent status bar, with the content
 * container padded down by the status bar height so views start below it. When a user is logged in
 * and has chosen a language, the locale is swapped inside attachBaseContext, which runs before
 * onCreate. Subclasses that call setContentView(int) get an optional back button that closes the
 * page. A single loading dialog is shown or hidden in response to LoadingData events from
 * LiveEventBus, and the observer is registered at the end of onCreate.
 */
package com.mellavel.toothbrush_O1

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.LocaleList
import android.view.View
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import com.mellavel.toothbrush_O1.pojo.LoadingData
import com.mellavel.toothbrush_O1.utils.CommShared
import com.mellavel.toothbrush_O1.utils.LocalShared
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.jeremyliao.liveeventbus.LiveEventBus
import java.util.Locale

/**
 * 自定义无标题栏基类: 功能：沉浸式状态栏、多语言支持、生命周期管理、加载对话框统一管理
  */
open class NoTitleBarBaseActivity : AppCompatActivity() {
    /**
     * The one dialog reused across show calls; dismissLoading sets it back to null, so the next
     * show builds a fresh one.
     */
    private var loadingDialog: CProgressDialog? = null
    /**
     * Set in onCreate, so calling setBackgroudColor before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mContentView: View // 自定义属性，存储内容视图容器

    //生命周期实现 ------------------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 设置全屏显示，布局占满整个屏幕，包括状态栏区域。
        // 状态栏使用浅色背景、深色图标
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        window.statusBarColor = Color.TRANSPARENT
        // 隐藏ActionBar
        supportActionBar?.hide()
        // 获取系统内容容器，用于后续边距调整
        mContentView = findViewById(android.R.id.content)
        // 获取状态栏高度（根据系统资源计算实际高度）
        var statusBarHeight = 0
        // The lookup is by resource name and returns 0 when the dimension does not exist, which
        // leaves the top padding at 0.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId)
        }
        // Only the top padding is replaced, because LAYOUT_FULLSCREEN lets content run under the
        // status bar; with a 72 px status bar the container gets a top padding of 72.
        mContentView.setPadding(
            mContentView.getPaddingLeft(),
            statusBarHeight,
            mContentView.getPaddingRight(),
            mContentView.getPaddingBottom()
        )
        observeUi() // 初始化UI监听
    }

    /**
     * 设置自定义背景颜色
     * @param color 背景颜色值（如 Color.RED 或 0xFF0000）
     */
    protected fun setBackgroudColor(color: Int) {
        mContentView.setBackgroundColor(color) // 将颜色应用到内容视图容器
    }

    //多语言实现 ----------------------------------------------------------------------------
    override fun attachBaseContext(newBase: Context) {
        //如果不是已经登录的情况下，直接使用系统语言
        if (!app.isUserLogin()) { // 检查用户是否已登录
            super.attachBaseContext(newBase)
            return
        }

        //设置语言
        val languageType = localShared.getLanguageType() // 获取用户设置的语言类型

        //如果用户没有指定语言，使用系统语言
        if (languageType == -1) {
            super.attachBaseContext(newBase)
            return
        }

        // Value -1 is already handled above; 0, 8 or any other value outside 1 to 7 falls back to
        // English.
        val locale =  when (languageType) {  //根据语言类型切换区域
            1 -> Locale.CHINESE
            2 -> Locale.TRADITIONAL_CHINESE
            3 -> Locale.ENGLISH
            4 -> Locale.JAPANESE
            5 -> Locale.KOREAN
            6 -> Locale.GERMAN
            7 -> Locale.FRENCH
            else -> Locale.ENGLISH
        }
        val resources = newBase.getResources()  // 获取资源对象并更新配置
        val configuration = resources.getConfiguration() // 获取当前配置
        configuration.setLocale(locale) // 设置新语言区域

        // 兼容 Android 7.0+ 多语言特性
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(LocaleList(locale))  // 设置语言列表
        }
        // This also changes the resources of the incoming context itself, not only the derived
        // context passed to super below.
        resources.updateConfiguration(configuration, null) // 更新资源配置

        // 应用新的配置到上下文
        super.attachBaseContext(newBase.createConfigurationContext(configuration))
    }
    /**
     * If the inflated layout has no btn_back view, findViewById returns null and no listener is
     * set.
     */
    override fun setContentView(@LayoutRes layoutResId: Int) {
        super.setContentView(layoutResId) // 调用父类方法设置布局
        val backBtn = findViewById<View>(com.mellavel.toothbrush2.R.id.btn_back) // 查找标准返回按钮
        if (backBtn != null) { // 如果找到返回按钮
            backBtn.setOnClickListener { finish() } // 设置点击事件，关闭当前页面
        }
    }

    /// GApplication 相关属性
    val app: GApplication
        get() = GApplication.instance()
    val localShared: LocalShared
        get() = app.getLocalShared()
    val commShared: CommShared
        get() = app.getCommShared()
    /**
     * Falls back to an empty string when the launching intent has no "flag_sn" extra.
     */
    val sn: String
        get() = intent.getStringExtra("flag_sn") ?: ""


    //1、生命周期管理实现--------------------------------------------------------------------
    // 观察加载事件：
    // 使用EventBus监听加载事件（显示/隐藏）
    private fun observeUi() {
        val liveEventBus =
            LiveEventBus.get(LoadingData::class.java) // 获取事件总线实例
        // The observer is bound to this activity's lifecycle. A show event that arrives while the
        // page is not RESUMED is dropped, but a hide event is always applied.
        liveEventBus.observe(this, { loadingData: LoadingData ->
            if (loadingData.isShow) { // 判断是否需要显示加载
                //如果页面不在前台，则不显示loading
                if (this@NoTitleBarBaseActivity.lifecycle.currentState == Lifecycle.State.RESUMED) { // 检查页面是否在前台
                     showLoading(loadingData.msg ?: "", loadingData.cancelable)
                }
            } else {
                dismissLoading() // 隐藏加载
            }
        })
    }

    //2、加载对话框管理---------------------------------------------------------------------
    // 显示加载对话框
    open fun showLoading(msg: String, cancelable: Boolean) {
        showLoadingDialog(msg, cancelable)
    }

    // 实际创建/显示加载对话框
    open fun showLoadingDialog(msg: String, cancelable: Boolean) {
        // When a dialog already exists, it is only shown again, and the msg and cancelable values
        // of this call are not applied to it.
        var _dialog: CProgressDialog? = loadingDialog // 尝试获取现有对话框
        if (_dialog != null) { // 如果已存在对话框
            if (!_dialog.isShowing()) { // 判断是否正在显示
                _dialog.show() // 显示对话框
            }
            return // 已处理，直接返回
        }
        _dialog = CProgressDialog(this) // 创建新的对话框实例
        loadingDialog = _dialog // 设置全局引用
        _dialog.setCancelableOutside(cancelable) // 设置是否可通过外部触摸取消
        _dialog.setMessage(msg) // 设置加载消息
        if (!_dialog.isShowing()) { // 判断是否正在显示
            _dialog.show() // 显示对话框
        }
    }

    // 关闭加载
    open fun dismissLoading() {
        // The reference is cleared even when the dialog was not showing.
        loadingDialog?.takeIf { it.isShowing() }?.dismiss() // 如果对话框正在显示，则关闭
        loadingDialog = null
    }
}
