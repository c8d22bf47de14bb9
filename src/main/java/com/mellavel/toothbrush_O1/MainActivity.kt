/*
 * Hosts the three main tabs in one fragment container and switches between them. Each tab view
 * carries a Runnable in its tag, and the shared click handler runs it, re-enables the previous tab
 * and disables the tapped one. Creation picks the starting tab from the "flag_idx" extra, may
 * schedule binding a linked device, and starts the presenter's BLE binding and listeners. Brush
 * data and settings from the presenter reach the screen only while a MainDeviceContainerFragment
 * is current. onNewIntent handles a return to login, later device links and home refresh, and
 * onDestroy removes the listeners that initData registered.
 */
package com.mellavel.toothbrush_O1

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View

import com.mellavel.toothbrush_O1.fragments.BaseFragment
import com.mellavel.toothbrush_O1.fragments.MainDeviceContainerFragment
import com.mellavel.toothbrush_O1.fragments.MainFragment
import com.mellavel.toothbrush_O1.fragments.MainMineFragment
import com.mellavel.toothbrush_O1.manager.AppManager
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.manager.TokenHelper
import com.mellavel.toothbrush_O1.pojo.ToothbrushData
import com.mellavel.toothbrush_O1.pojo.result.BaseResult
import com.mellavel.toothbrush_O1.presenter.MainPresenter
import com.mellavel.toothbrush_O1.presenter.UserPresenter
import com.mellavel.toothbrush_O1.push.JPushHelper
import com.mellavel.toothbrush_O1.services.presenter.BleServicePresenter.OnBrushDataListener
import com.mellavel.toothbrush_O1.services.presenter.TimeoutRunnable
import com.mellavel.toothbrush_O1.ui.fragment.MainDeviceFragment
import com.mellavel.toothbrush_O1.utils.DataUtils
import com.mellavel.toothbrush_O1.utils.Log

class MainActivity : NoTitleBarBaseActivity(), View.OnClickListener {
    /**
     * Set by switchFragment before the transaction commits, so checks that run right after a tab
     * click already see the new fragment.
     */
    private var mCurrentFragment: BaseFragment? = null
    private lateinit var mPresenter : MainPresenter
    /**
     * The tab view currently disabled as selected; it is re-enabled when another tab takes its
     * place.
     */
    private var mTmpView: View? = null
    /**
     * Assigned in initData; onDestroy reads it, so initData has to run during onCreate.
     */
    private lateinit var mGetBaseInfoRun : TimeoutRunnable
    private var mOnBrushDataListener : OnBrushDataListener ? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main)

        initViewAction(findViewById(R.id.tab_home)) {
            switchFragment(MainFragment.newInstance())
        }
        initViewAction(findViewById(R.id.tab_device)) {
            switchFragment(MainDeviceFragment.newInstance())
        }

        initViewAction(findViewById(R.id.tab_user)) {
            switchFragment(MainMineFragment.newInstance())
        }

        // A value of 1 opens the device tab; any other value, or no extra (default 0), opens home.
        // performClick goes through onClick, so the tab enable state is kept in step.
        if(intent.getIntExtra("flag_idx", 0) == 1) {
            findViewById<View>(R.id.tab_device).performClick()
        } else {
            findViewById<View>(R.id.tab_home).performClick()
        }

        /** 延迟绑定链接中的设备 **/
        intent.getStringExtra("url")?.let {
            // mCurrentFragment was just set by the click above, so a link is only bound when the
            // home tab was chosen; otherwise the URL is dropped.
            val fr = mCurrentFragment
            if(fr is MainFragment) {
                // The handler uses this thread's looper, so the binding runs on the main thread
                // 2000 ms later, on the fragment captured here.
                Handler().postDelayed({
                    kotlin.run {
                        fr.bindDeviceFromUrl(it)
                    }
                }, 2000)
            }
        }

        initData()

        /** 没有用户数据时使用空的userid **/
        val userid = DataUtils.getUserDataOBject()?.data?.id ?: ""
        JPushHelper.registerPush(userid)

        initLang()
        /** 设置token失效时的回调 **/
        registerInvalidTokenCallback(this)
    }

    /**
     * onClick only acts on views whose tag is a Runnable, so this tag is what makes the view a
     * tab.
     */
    private fun initViewAction(viewWithTag: View, action: Runnable) {
        viewWithTag.setOnClickListener(this)
        viewWithTag.tag = action
    }

    /** 这里要同步一下服务器的支持语言 **/
    private fun initLang() {
        UserPresenter().updateLanguage(app.getLanguageTypeText(), object : ResultCallBack<BaseResult>() {
            override fun call(code: Int, result: BaseResult?) {

            }
        })
    }

    private fun registerInvalidTokenCallback(context: Context) {
        // The callback looks up the activity through GApplication when the token fails, not this
        // instance; if getActivity() returns null, nothing happens.
        TokenHelper.setInvalidTokenCallback {
            val gApp = context.applicationContext as GApplication
            gApp.getActivity()?.let {
                AppManager.loginOut(it)
            }
        }
    }

    private fun initData() {
        mPresenter = MainPresenter(this)
        mPresenter.bindBleService()
        mOnBrushDataListener = object : OnBrushDataListener {
            override fun value(v: ToothbrushData) {
                val fr = mCurrentFragment
                if(fr is MainDeviceContainerFragment) {
                    fr.refreshTootchData(v)
                }
            }

        }
        mPresenter.setOnBrushDataListener(mOnBrushDataListener!!)

        // Built with 15 * 1000 = 15000; business() does nothing once isTimeout() reports true.
        mGetBaseInfoRun = object : TimeoutRunnable(15 * 1000) {
            override fun business() {
                if(isTimeout())
                    return

                // Settings are forwarded only when the presenter has them (non-null) and the
                // device container is on screen.
                val s = mPresenter.getBrushSettingInfo()
                val fr = mCurrentFragment
                if(fr is MainDeviceContainerFragment && s != null) {
                    fr.refreshBrushBaseInfo(s)
                }

            }
        }
        mPresenter.getBaseInfo(mGetBaseInfoRun)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)


        //回到登陆页面
        if(intent?.getBooleanExtra("flag_login", false) ?: false) {
            Handler().postDelayed({
                finish()
                overridePendingTransition(0,0)
                startActivity(Intent(this, LoginActivity::class.java))
            }, 10)
        } else {

            val url = intent?.getStringExtra("url")
            // A null or blank URL falls through to the home-refresh check.
            if(url != null && url.isNotBlank()) {
                /** 如果当前页面非Main，则切换 */
                if(mCurrentFragment !is MainFragment) {
                    findViewById<View>(R.id.tab_home).performClick()
                    // The new home needs its view before it can bind the link.
                    supportFragmentManager.executePendingTransactions()
                }
                (mCurrentFragment as MainFragment).bindDeviceFromUrl(url)
            }else {
                /** 是否刷新首页 */
                if(intent?.getBooleanExtra("flag_refresh_home", false) == true) {
                    // Same bookkeeping as onClick, done by hand: a new home fragment replaces the
                    // current one even if home is already showing.
                    findViewById<View>(R.id.tab_home).isEnabled = false
                    mTmpView?.isEnabled = true
                    mTmpView = findViewById(R.id.tab_home)
                    switchFragment(MainFragment.newInstance())
                }
            }
        }


    }


    override fun onClick(v: View?) {

        if (null == v) {
            return
        }

        // Views without a Runnable tag are ignored.
        val runnable = v.tag
        when (runnable) {

            is Runnable -> {
                // Called on the UI thread, so the runnable runs at once and the fragment is
                // switched before the enable flags change.
                this.runOnUiThread(runnable)
                mTmpView?.isEnabled = true
                // A disabled tab no longer takes taps, so the active tab isn't rebuilt by tapping
                // it again.
                v.isEnabled = false
                mTmpView = v
            }
        }
    }

    private fun switchFragment(f: BaseFragment) {
        mCurrentFragment = f
        val transaction = this.supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragment, f)
        // Lets the switch commit even after state has been saved, for example from onNewIntent, at
        // the cost of the change not being kept in saved state.
        transaction.commitAllowingStateLoss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the objects that initData passed to the presenter, before destroying the
        // presenter.
        mPresenter.removeBaseInfoLisenter(mGetBaseInfoRun)
        mPresenter.removeOnBrushDataListener(mOnBrushDataListener!!)
        mPresenter.destroy()
        JPushHelper.stopRetryPush()
        Log.flush()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the current fragment receives the result; one replaced since the request was made
        // gets nothing.
        mCurrentFragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mCurrentFragment?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * 按键先交给当前Fragment处理
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // A true return from the fragment consumes the key; otherwise the activity's default
        // handling runs.
        if(mCurrentFragment != null && mCurrentFragment!!.onKeyDown(keyCode, event))
            return true

        return super.onKeyDown(keyCode, event)
    }
}
