/*
 * Drives the home screen: a card list built from the brushing records of the selected bound
 * device, with a device switcher, a notification red dot and a drop-down menu for sharing, QR
 * scanning and other pages. getDatas asks BlePresenter for the bound devices and hands them to
 * DeviceLoadRunnable; the two-argument overload first clears the adapter, mUserBrushList and
 * mCurrentDataIdx, while the three-argument one appends. Bus events, a local push broadcast and
 * swipe-to-refresh trigger reloads, several throttled by mLastLoadDataTime to one per 10 s. The
 * bus object and push receiver live from onCreateView to onDestroyView, the weather receiver from
 * onActivityCreated to onDestroy.
 */
package com.mellavel.toothbrush_O1.fragments

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.mellavel.toothbrush_O1.AddDeviceActivity
import com.mellavel.toothbrush_O1.AppCaptureActivity
import com.mellavel.toothbrush_O1.DataShowActivity
import com.mellavel.toothbrush_O1.GApplication
import com.mellavel.toothbrush_O1.GlobalHelper
import com.mellavel.toothbrush_O1.MessageBoardActivity
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.ShowHtmlActivity
import com.mellavel.toothbrush_O1.adapter.DeviceListPopViewAdapter
import com.mellavel.toothbrush_O1.adapter.HomeListAdapter
import com.mellavel.toothbrush_O1.adapter.OnItemClickListener
import com.mellavel.toothbrush_O1.datas.App
import com.mellavel.toothbrush_O1.manager.DeviceBindManager
import com.mellavel.toothbrush_O1.manager.PermissionRequest
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.DataShowStatus
import com.mellavel.toothbrush_O1.pojo.DeviceInfo
import com.mellavel.toothbrush_O1.pojo.PushListResult
import com.mellavel.toothbrush_O1.pojo.RespChecker
import com.mellavel.toothbrush_O1.pojo.UserBrushInfo
import com.mellavel.toothbrush_O1.pojo.VoidResult
import com.mellavel.toothbrush_O1.pojo.WeatherInfoResult
import com.mellavel.toothbrush_O1.pojo.home.BaseHomeListItem
import com.mellavel.toothbrush_O1.pojo.home.BrushIntervalItem
import com.mellavel.toothbrush_O1.pojo.home.BrushStrengthItem
import com.mellavel.toothbrush_O1.pojo.home.CoverDataItem
import com.mellavel.toothbrush_O1.pojo.home.DurationItem
import com.mellavel.toothbrush_O1.pojo.home.HeadLeftTimeItem
import com.mellavel.toothbrush_O1.pojo.home.TitleItem
import com.mellavel.toothbrush_O1.presenter.BlePresenter
import com.mellavel.toothbrush_O1.presenter.MainTabPresenter
import com.mellavel.toothbrush_O1.presenter.SystemPresenter
import com.mellavel.toothbrush_O1.push.PushListActivity
import com.mellavel.toothbrush_O1.services.BLeService
import com.mellavel.toothbrush_O1.services.DeviceService
import com.mellavel.toothbrush_O1.services.presenter.ResultRunnable
import com.mellavel.toothbrush_O1.utils.BleDataUtils
import com.mellavel.toothbrush_O1.utils.BusEvent
import com.mellavel.toothbrush_O1.utils.DataUtils
import com.mellavel.toothbrush_O1.utils.DateUtils
import com.mellavel.toothbrush_O1.utils.DeviceUtils
import com.mellavel.toothbrush_O1.utils.EventBus
import com.mellavel.toothbrush_O1.utils.HomeCardListHelper
import com.mellavel.toothbrush_O1.utils.Log
import com.mellavel.toothbrush_O1.utils.MapPIxUtils
import com.mellavel.toothbrush_O1.utils.OrmShared
import com.mellavel.toothbrush_O1.utils.SystemUtils
import com.mellavel.toothbrush_O1.utils.WeatherUtils
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.mellavel.toothbrush_O1.widgets.DeviceListPopView
import com.mellavel.toothbrush_O1.widgets.NotifyMessageListDialog
import com.mellavel.toothbrush_O1.widgets.ShareDataDialog
import com.mellavel.toothbrush_O1.widgets.SpacesItemDecoration
import com.mellavel.toothbrush_O1.widgets.TDialog
import com.mellavel.toothbrush_O1.widgets.ToastUtils
import com.google.zxing.integration.android.IntentIntegrator

import kotlin.jvm.internal.Ref
import views.AutoAdaptiveLinearLayout
import views.AutoAdaptiveSizeImageView
import views.AutoAdaptiveSizeTextView
import views.AutoAdaptiveSizeUtils
import views.SideslippingAllViewWindow

/**
 *
 * 主界面(首页)
 *
 */
class MainFragment : BaseFragment(), View.OnClickListener, OnItemClickListener<BaseHomeListItem> {

    /**
     * Built by initSwitchPop during onCreateView, holding the inflated switch layout and hidden at
     * once; reading it before then throws.
     */
    lateinit var mSwitchWindow: SideslippingAllViewWindow
    var mContentView: View? = null
    /**
     * Layout scale from AutoAdaptiveSizeUtils, set in onCreateView; pixel sizes such as the
     * 440-wide menu and the share card are multiplied by it, so at 1.5 the menu is 660 px wide.
     */
    private var mScale: Float = 0.toFloat()
    /**
     * Set by showSwitchPop so onKeyDown can close the device list on back.
     */
    private var mDiviceListPopView: DeviceListPopView? = null

    /**
     * Reset to 0 by the two-argument getDatas before a full reload; not otherwise changed in this
     * class.
     */
    internal var mCurrentDataIdx: Int = 0
    internal var mAdapter: HomeListAdapter? = null
    private var mMenuPop: PopupWindow? = null
    /**
     * Created on first use through DeviceServiceFactory; bindDeviceFromUrl is its only user here.
     */
    private val devService: DeviceService by lazy(DeviceServiceFactory)
    private var mBusEvent: EventBus.Event? = null
    /**
     * Time of the latest load as stamped by onCreateView and switchSn; bus refreshes and
     * refreshData skip reloading until more than 10 000 ms have passed, e.g. a REFRESH_SN 4 s
     * after switchSn is ignored.
     */
    private var mLastLoadDataTime: Long = System.currentTimeMillis()
    internal val mHandler = Handler(Looper.getMainLooper())

    /**
     * Registered in onCreateView for the local action "action.msg.arrive.notify" and removed in
     * onDestroyView; any arrival only shows the red dot, which PUSH_MSG_STATE_CHANGED can hide
     * again.
     */
    private val mPushMsgReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent?) {
            mContentView?.findViewById<ImageView>(R.id.msg_red_dot)?.visibility = View.VISIBLE
        }
    }

    /**
     * The device whose data is shown, set only by switchSn; null when nothing is bound, in which
     * case menu items treat its sn as empty and the message board refuses to open.
     */
    private var mCurrentDeviceInfo: DeviceInfo? = null

    /**
     * Handles clicks from the header buttons and from the pop_menu items, which register this
     * fragment as their listener; nothing happens once the fragment is detached.
     */
    override fun onClick(v: View?) {
        val activity = activity ?: return
        when (v!!.id) {

            R.id.btn_switch ->{

                // The dialog goes to DeviceSwitchRunnable along with the clicked view, so closing
                // it is up to that runnable once the bound list arrives.
                val pd = CProgressDialog(activity)
                pd.setMessage(R.string.gettinginfo)
                pd.show()
                this.getBindes(DeviceSwitchRunnable(pd, this, v))
            }

            R.id.btn_notify -> {
                startActivity(Intent(activity, PushListActivity::class.java))
            }

            R.id.btn_menu -> {
                // The menu is inflated on every click, even when the click only closes an open
                // menu further down.
                val menuView = LayoutInflater.from(activity).inflate(R.layout.pop_menu, null)
                menuView.findViewById<TextView>(R.id.btn_share).setOnClickListener(this)
                menuView.findViewById<TextView>(R.id.btn_sharedata).setOnClickListener(this)
                menuView.findViewById<TextView>(R.id.btn_scan).setOnClickListener(this)
                menuView.findViewById<TextView>(R.id.btn_msg).setOnClickListener(this)

                // Sharing is offered only for the user's own devices; a shared one hides it.
                if (mCurrentDeviceInfo?.isShared == true){
                    menuView.findViewById<TextView>(R.id.btn_share).visibility = View.GONE
                }else{
                    menuView.findViewById<TextView>(R.id.btn_share).visibility = View.VISIBLE
                }

                // A null sn is checked as an empty string; for non-WiFi devices both the message
                // board and share entries are hidden, overriding the choice above.
                val isWifiDev = DeviceUtils.isWiFi(mCurrentDeviceInfo?.snCode ?: "")
                if (!isWifiDev){
                    menuView.findViewById<TextView>(R.id.btn_msg).visibility = View.GONE
                    menuView.findViewById<TextView>(R.id.btn_share).visibility = View.GONE
                }

                val dpw = (440 * mScale).toInt()

                // A second tap on the menu button closes the open popup instead of stacking a new
                // one.
                if (mMenuPop?.isShowing == true) {
                    mMenuPop?.dismiss()
                    return
                }

                mMenuPop = PopupWindow(menuView, dpw, ViewGroup.LayoutParams.WRAP_CONTENT)
                // A background together with isOutsideTouchable lets a touch outside the popup
                // dismiss it.
                mMenuPop!!.setBackgroundDrawable(BitmapDrawable())
                mMenuPop!!.isOutsideTouchable = true

                // Drops below the menu button, shifted 20 px to the left.
                mMenuPop!!.showAsDropDown(mContentView!!.findViewById<View>(R.id.btn_menu), -20, 0)
            }

            R.id.btn_share -> {
                // Share data comes from the saved info sn, not from mCurrentDeviceInfo; if that sn
                // is not in the bound list the user is asked to bind a brush.
                val sn = MainTabPresenter.getInfoSN()
                val bindedInfo = DeviceBindManager.getDeviceInfo(sn)
                if (bindedInfo == null) {
                    ToastUtils.show(activity, R.string.p_bind_brush)
                    mMenuPop?.dismiss()
                    return
                }

                mMenuPop?.dismiss()
                val bit = BitmapFactory.decodeResource(resources, R.mipmap.ic_logoea)
                // The share URL is built from the device's mac, sn and nick, the same three values
                // bindDeviceFromUrl reads back from a scanned link; its QR image is 400 × 400 px.
                val shareUrl = App.getShareUrl(bindedInfo.mac, bindedInfo.snCode, bindedInfo.nick)
                val qrCode = MapPIxUtils.createQRCodeBitmap(shareUrl, 400, 400)
                val userOBject = DataUtils.getUserDataOBject()
                // An empty or missing user nickname falls back to the default string.
                val nickName = userOBject?.data?.nick?.takeIf { it.isNotEmpty() }
                        ?: getString(R.string.default_nickname)
                val shareTitle = getString(R.string.share_msg_title, nickName)
                val shareContent = getString(R.string.share_msg_content)

                val mShareDialog = ShareDataDialog(activity)
                mShareDialog.show()
                val dialog = mShareDialog.menuView
                dialog.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_brushdata).text =
                        activity.getString(R.string.whosbrushdata, bindedInfo.nick)
                dialog.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_datafrom).text =
                        activity.getString(R.string.datafrom_dev, bindedInfo.nick)
                // Types 0 to 3 select the share target for the four channel buttons; each call
                // first goes through a storage permission request.
                dialog.findViewById<AutoAdaptiveLinearLayout>(R.id.btn_shared_wx)
                        .setOnClickListener { shared(0, shareTitle, shareContent, shareUrl, bit) }
                dialog.findViewById<AutoAdaptiveLinearLayout>(R.id.btn_share_qq)
                        .setOnClickListener { shared(1, shareTitle, shareContent, shareUrl, bit) }
                dialog.findViewById<AutoAdaptiveLinearLayout>(R.id.btn_shared_wb)
                        .setOnClickListener { shared(2, shareTitle, shareContent, shareUrl, bit) }
                dialog.findViewById<AutoAdaptiveLinearLayout>(R.id.btn_share_dd)
                        .setOnClickListener { shared(3, shareTitle, shareContent, shareUrl, bit) }
                dialog.findViewById<AutoAdaptiveLinearLayout>(R.id.btn_share_save)
                        .setOnClickListener { saveShareImg(dialog) }
                dialog.findViewById<AutoAdaptiveLinearLayout>(R.id.btn_share_url).setOnClickListener {
                    val b = SystemUtils.copyData2Clipboard(requireContext(), shareUrl)
                    ToastUtils.show(activity, if (b) R.string.save_url_sus else R.string.save_fail)
                }
                dialog.findViewById<AutoAdaptiveSizeImageView>(R.id.img_qr).setImageBitmap(qrCode)
                dialog.findViewById<AutoAdaptiveSizeImageView>(R.id.btn_save).setOnClickListener { saveShareImg(dialog) }

                mShareDialog.setContentView(dialog)

                dialog.setOnClickListener { mShareDialog.dismiss() }
                val drawable_cancel = dialog.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_cancel)
                drawable_cancel.setOnClickListener { mShareDialog.dismiss() }
                // Card size scales with mScale and an extra 1.15: at mScale 1 it comes to 931 ×
                // 1207 px, as about 931.5 and 1207.5 are truncated by toInt.
                dialog.findViewById<RelativeLayout>(R.id.lay_card).layoutParams.width = (810 * mScale * 1.15).toInt()
                dialog.findViewById<RelativeLayout>(R.id.lay_card).layoutParams.height = (1050 * mScale * 1.15).toInt()
                // 分享面板滑入动画
                val mShowAction = TranslateAnimation(0f, 0f, 400 * mScale, 0f)
                // The panel starts 400 * mScale px below its place and rises over 270 ms after a
                // 200 ms delay.
                mShowAction.duration = 270
                mShowAction.startOffset = 200

                dialog.findViewById<LinearLayout>(R.id.lay_share_pl).startAnimation(mShowAction)
            }

            R.id.btn_scan -> {
                mMenuPop?.dismiss()
                // ZXing scan with the app's own capture screen, any barcode type, no prompt text
                // or beep, free orientation and camera 0; the scanned text is read in
                // onActivityResult.
                val integrator = IntentIntegrator(activity)
                integrator.setCaptureActivity(AppCaptureActivity::class.java)
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                integrator.setPrompt("")
                integrator.setOrientationLocked(false)
                integrator.setCameraId(0)
                integrator.setBeepEnabled(false)
                integrator.setBarcodeImageEnabled(true)
                integrator.initiateScan()
            }

            R.id.btn_msg -> {
                mMenuPop?.dismiss()
                // A blank or missing sn means no device is selected, so the board is not opened.
                if (mCurrentDeviceInfo?.snCode.isNullOrBlank()){
                    ToastUtils.show(activity, activity.getString(R.string.p_bind_brush))
                    return
                }

                val intent = Intent(context, MessageBoardActivity::class.java)
                intent.putExtra("flag_sn", mCurrentDeviceInfo?.snCode)
                intent.putExtra("flag_name", mCurrentDeviceInfo?.nick)
                startActivity(intent)
            }

            R.id.btn_sharedata -> {
                mMenuPop?.dismiss()

                // checkBrush also switches the add-device prompt and the switch button as a side
                // effect.
                if (!checkBrush()) {
                    ToastUtils.show(activity, activity.getString(R.string.p_bind_brush))
                    return
                }

                val intent = Intent(activity, DataShowActivity::class.java)
                intent.putExtra("flag_sn", mCurrentDeviceInfo?.snCode ?: "")
                // flag_data tells the data page whether the device is shared; it is null when no
                // current device is set.
                intent.putExtra("flag_data", mCurrentDeviceInfo?.isShared)
                startActivity(intent)
            }

            else -> {
            }
        }
    }

    /**
     * Fetches the bound device list through a new BlePresenter and feeds it to the given runnable
     * via DeviceBindCallBack; once detached it returns at once and the runnable is not run.
     */
    fun getBindes(runnable: ResultRunnable<java.util.ArrayList<DeviceInfo>>) {
        val activity = activity ?: return
        val presenter = BlePresenter(activity)
        presenter.getBindedDevices(DeviceBindCallBack(runnable))
    }

    /**
     * Saving waits for storage read and write permission; the request object is kept in
     * mPermissionRequest so the result callback can reach ShareImageResponse.
     */
    private fun saveShareImg(menuView: View) {
        val ps = requireActivity()
        val request = PermissionRequest()
        mPermissionRequest = request
        request.setResponse(ShareImageResponse(ps, menuView))
        mPermissionRequest!!.request(ps, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE), 123)
    }

    /**
     * Same permission flow as saveShareImg with request code 123; each newer request replaces
     * mPermissionRequest, so only the latest one receives the result.
     */
    fun shared(type: Int, title: String, content: String, shareUrl: String, bit: Bitmap) {
        val activity = activity ?: return
        val request = PermissionRequest()
        mPermissionRequest = request
        request.setResponse(SharePermissionResponse(activity, bit, type, title, content, shareUrl))
        mPermissionRequest!!.request(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE), 123)
    }

    private var mPermissionRequest: PermissionRequest? = null

    /**
     * Results reach only the latest PermissionRequest; with none created yet they are dropped.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        mPermissionRequest?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Exposes the menu popup, which is null until the menu is first opened.
     */
    fun getMenuPop(): PopupWindow? {
        return mMenuPop
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // parseActivityResult returns null for results that are not from a scan, which go to the
        // default handling; null contents means the scan ended without a code and is ignored.
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            if (result.contents == null) {
            } else {
                try {
                    // 扫描返回的url
                    val url = result.contents
                    // Errors while binding are swallowed, so a bad code gives no feedback.
                    bindDeviceFromUrl(url)
                } catch (e: Exception) {
                }

            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * 通过url绑定设备
     */
    fun bindDeviceFromUrl(url: String) {
        // The link must carry sn, nick and mac query parameters; if any is missing the method
        // returns before showing a dialog. E.g. "?sn=s&nick=n&mac=m" passes, a link without mac
        // does nothing.
        val uri = Uri.parse(url)
        val sn = uri.getQueryParameter("sn") ?: return
        val nick = uri.getQueryParameter("nick") ?: return
        val mac = uri.getQueryParameter("mac") ?: return


        // Needs the content view, so this must run after onCreateView.
        val dialog = CProgressDialog(mContentView!!.context)
        dialog.setMessage(R.string.dealing)
        dialog.show()

        // The dialog is dismissed here on failure, a blank sn or a home already left, which has
        // nothing to reload. Otherwise DismissDialogAction owns it until the reload ends.
        devService.bindDevices(sn, nick, "share", null, mac,
                object : ResultCallBack<BaseNetResponseData<VoidResult>>() {

                    override fun call(code: Int, result: BaseNetResponseData<VoidResult>?) {
                        val isOk = RespChecker(this@MainFragment.activity, code,
                                result).checkResult()
                        if (isOk) {
                            if (!sn.isBlank() && activity != null) {
                                // Starts the swipe spinner, which stays until foundData or
                                // checkBrush clears it.
                                mContentView?.findViewById<SwipeRefreshLayout>(R.id.swipe)?.isRefreshing = true
                                getDatas(sn, DismissDialogAction(dialog))
                            } else {
                                dialog.dismiss()
                            }
                            // The success toast appears even when no reload is started.
                            activity?.let { ToastUtils.show(it, R.string.bind_suc) }
                        } else {
                            dialog.dismiss()
                        }
                    }
                })
    }

    /**
     * Returns whether any device is bound and sets the header to match: with none, the refresh
     * spinner stops, the add-device prompt shows and the switch button turns INVISIBLE, keeping
     * its space; otherwise the reverse.
     */
    fun checkBrush(): Boolean {
        if (DeviceBindManager.getBindInfoSize() == 0) {
            mContentView?.findViewById<SwipeRefreshLayout>(R.id.swipe)?.isRefreshing = false
            mContentView!!.findViewById<LinearLayout>(R.id.lay_empty_adddev).visibility = View.VISIBLE
            mContentView!!.findViewById<LinearLayout>(R.id.btn_switch).visibility = View.INVISIBLE
            return false
        } else {
            mContentView!!.findViewById<LinearLayout>(R.id.lay_empty_adddev).visibility = View.INVISIBLE
            mContentView!!.findViewById<LinearLayout>(R.id.btn_switch).visibility = View.VISIBLE
            return true
        }
    }

    /**
     * 获取数据
     */
    fun getDatas(snStr: String?, callback: (() -> Unit)?) {
        // Full reload: the adapter, the paging index and the cached records are cleared first,
        // then the three-argument overload loads from scratch.
        mAdapter?.removeAll()
        mCurrentDataIdx = 0
        mUserBrushList.clear()
        getDatas(snStr, null, callback)
    }

    /**
     * Brushing records loaded for the current device; SHOW_DATA_CHANGED rebuilds the cards from
     * this list without a network call.
     */
    internal val mUserBrushList = ArrayList<UserBrushInfo>()

    /**
     * Makes sn the current device, falling back to the first bound one when sn is not bound, and
     * persists it for DataUtils, BleDataUtils, DeviceBindManager and HomeCardListHelper. It also
     * restarts the 10 s reload throttle.
     */
    fun switchSn(sn: String) {
        mLastLoadDataTime = System.currentTimeMillis()

        var deviceInfo = DeviceBindManager.getDeviceInfo(sn)

        // With nothing bound both lookups give null: mCurrentDeviceInfo becomes null and nothing
        // is saved or relabelled.
        if (deviceInfo == null) {
            deviceInfo = DeviceBindManager.getFirstDeviceInfo()
        }
        mCurrentDeviceInfo = deviceInfo

        if (deviceInfo != null) {

            DataUtils.saveInfoSn(deviceInfo.snCode) //保存当前设备sn

            DataUtils.saveBindedDevice(deviceInfo)
            BleDataUtils.saveSn(deviceInfo.snCode)
            BleDataUtils.saveMac(deviceInfo.mac)
            DeviceBindManager.bindDevice(deviceInfo.snCode)
            mContentView?.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_devname)?.text = deviceInfo.nick
            //切换插件sn
            HomeCardListHelper.sn = deviceInfo.snCode
        }
    }

    /**
     * 获取数据
     */
    fun getDatas(snStr: String?, runnable: ResultRunnable<Boolean>?, callback: (() -> Unit)?) {

        // A null or blank sn falls back to the saved info sn; e.g. the bus handler passes
        // BLeService.sn, which may be null.
        val sn = if((snStr == null || snStr.isBlank())) MainTabPresenter.getInfoSN()  else {snStr}

        // Logs the caller's stack under the bluetooth tag, tracing which path started a load.
        Log.i("bluetooth",android.util.Log.getStackTraceString(Throwable()))
        // Unlike the two-argument overload nothing is cleared, so results append; the sn is passed
        // in a Ref.ObjectRef, a mutable box whose element any holder can replace.
        this.getBindes(DeviceLoadRunnable(Ref.ObjectRef<String>().also { it.element = sn }, this, callback, runnable))
    }

    fun foundData(founded: Boolean, emptyText: String) {
        // Exactly one of the list and the empty text is visible, the other INVISIBLE rather than
        // GONE; the text changes only in the empty case, and the swipe spinner always stops.
        mContentView!!.findViewById<RecyclerView>(R.id.recycler_view).visibility = if (founded) View.VISIBLE else View.INVISIBLE
        mContentView!!.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_empty).visibility = if (founded) View.INVISIBLE else View.VISIBLE
        if (!founded) {
            mContentView!!.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_empty).text = emptyText
        }
        mContentView?.findViewById<SwipeRefreshLayout>(R.id.swipe)?.isRefreshing = false
    }


    /**
     * Loads more for the current device through the three-argument getDatas, so existing cards
     * stay; the progress dialog is closed by the callback.
     */
    internal val mLoadMoreAction = Runnable {
        val pd = CProgressDialog(ctx)
        pd.setMessage(R.string.gettinginfo)
        pd.showDelay(350)
        getDatas(mCurrentDeviceInfo?.snCode, null) { pd.dismiss() }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The weather receiver listens for the local "action.location" broadcast until onDestroy
        // unregisters it.
        activity?.let {
            LocalBroadcastManager.getInstance(it).registerReceiver(mLoadWeatherReceiver, IntentFilter("action.location"))
        }
    }

    private val mLoadWeatherReceiver = WeatherReceiver()

    /**
     * Start of the last weather request; loadWeather waits 60 s between requests and resets it to
     * 0 after a failed reply.
     */
    private var mLastWeatherTimestamp = 0L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // With no context the fragment is not attached, so no view is made.
        val context = context ?: return null

        mContentView = inflater.inflate(R.layout.ac_main_frg_main, container, false)

        mScale = AutoAdaptiveSizeUtils.getSizeScale(context)

        //设置Adatper
        mAdapter = HomeListAdapter(context, ArrayList(), this)
        val mLayoutManager = LinearLayoutManager(context)
        mContentView!!.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = mLayoutManager
        mContentView!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
        // Spacing of 16 dp between cards, e.g. 48 px at density 3.
        mContentView!!.findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(SpacesItemDecoration((16 * context.resources.displayMetrics.density).toInt()))

        mContentView!!.findViewById<LinearLayout>(R.id.btn_switch).setOnClickListener(this)
        mContentView!!.findViewById<AutoAdaptiveSizeImageView>(R.id.btn_notify).setOnClickListener(this)
        mContentView!!.findViewById<AutoAdaptiveSizeImageView>(R.id.btn_menu).setOnClickListener(this)

        // Pull to refresh does a full reload of the saved info sn with no callback.
        mContentView!!.findViewById<SwipeRefreshLayout>(R.id.swipe).setOnRefreshListener { getDatas(MainTabPresenter.getInfoSN(), null) }
        mContentView!!.findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(HomeScrollListener(mLayoutManager, mAdapter!!, this))

        mContentView!!.findViewById<LinearLayout>(R.id.lay_empty_adddev).setOnClickListener {
            val intent = Intent(context, AddDeviceActivity::class.java)
            // AddDeviceActivity is started with an empty "data" list.
            intent.putParcelableArrayListExtra("data", ArrayList())
            context.startActivity(intent)
        }

        mBusEvent = object : EventBus.Event {
            override fun event(obj: EventBus.EventObject) {
                // Reload events are ignored within 10 s of the last stamped load, except
                // DEVICE_DELETED, which always reloads.
                if (obj.eventType == BusEvent.REFRESH_SN
                        || obj.eventType == BusEvent.DEVICE_DELETED
                        || obj.eventType == BusEvent.SYC_DATA_COMPLETE) {
                    Log.i("des", "REFRESH_SNREFRESH_SNREFRESH_SNREFRESH_SNREFRESH_SNREFRESH_SN")
                    if (System.currentTimeMillis() - mLastLoadDataTime > 10000 || obj.eventType == BusEvent.DEVICE_DELETED) {
                        val pd = CProgressDialog(ctx)
                        pd.setMessage(R.string.gettinginfo)
                        pd.showDelay(350)
                        // BLeService.sn may be null or blank, in which case getDatas uses the
                        // saved info sn; DismissProgressAction is handed over as the completion
                        // callback.
                        getDatas(BLeService.sn, DismissProgressAction(pd))
                    }
                } else if (obj.eventType == BusEvent.SHOW_DATA_CHANGED) {
                    mAdapter?.removeAll()
                    // convertData returns nothing for an empty list, so a single default
                    // UserBrushInfo is passed to still produce one set of the enabled cards.
                    val list = if (mUserBrushList.isEmpty())  arrayListOf(UserBrushInfo()) else {mUserBrushList}
                    initCardGroup(list)
                } else if (obj.eventType == BusEvent.USER_INFO_CHANGED) {
                    refreshData()
                } else if (obj.eventType == BusEvent.DEVICE_BINDED) {
                    // Updates the header for the new bound list and sends weather info again.
                    refreshBindedDevice()
                    WeatherUtils.sendWeatherInfo()
                } else if (obj.eventType == BusEvent.DEVICE_INFO_UPDATE_NAME) {

                    // The label shows "--" when the message has no sn, the sn is not bound or the
                    // device has no nick.
                    var name = "--"
                    val sn = obj.msg as String?

                    if (!sn.isNullOrBlank()){
                        val info = DeviceBindManager.getDeviceInfo(sn)
                        if (info != null){
                            name = info.nick ?: "--"
                        }
                    }
                    mContentView?.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_devname)?.text = name
                } else if(obj.eventType == BusEvent.PUSH_MSG_STATE_CHANGED) {
                    // The bus message carries whether all messages are read; the red dot shows
                    // when they are not.
                    val allRead = obj.msg as Boolean
                    mContentView?.findViewById<ImageView>(R.id.msg_red_dot)?.visibility = if(allRead) View.GONE else View.VISIBLE
                }
            }
        }
        EventBus.register(mBusEvent!!)
        val loadingStr = ctx.getString(R.string.loading)
        foundData(false, loadingStr)
        // Stamps this first load so that bus refreshes within the next 10 s are skipped.
        mLastLoadDataTime = System.currentTimeMillis()
        getDatas(MainTabPresenter.getInfoSN(), null)
        refreshBindedDevice()
        initSwitchPop()
        refreshData()
        // The message list is fetched only while GlobalHelper's flag is unset; showNotifyMsgDialog
        // sets it.
        if (!GlobalHelper.hasLoadMsg()) {
            loadNotifyMsg()
        }

        // LocalBroadcastManager keeps one entry per registration, so unregistering first stops a
        // recreated view from getting each push twice.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mPushMsgReceiver)
        LocalBroadcastManager.getInstance(context).registerReceiver(mPushMsgReceiver, IntentFilter("action.msg.arrive.notify"))

        // Weather info is sent again 3 s after the view is built.
        app.getUiHandler().postDelayed({
            WeatherUtils.sendWeatherInfo()
        }, 3000)

        return mContentView
    }

    /**
     * Reloads the current device's cards, unless a load began within the last 10 s, as for the
     * bus refreshes; so the call in onCreateView, right after the first load, does not load twice.
     */
    fun refreshData() {
        if (System.currentTimeMillis() - mLastLoadDataTime > 10000) {
            getDatas(MainTabPresenter.getInfoSN(), null)
        }
    }


    /**
     * Appends cards for the records using the current device's display config, or a default
     * DataShowStatus when none is saved; skipped when logged out or detached.
     */
    fun initCardGroup(data: List<UserBrushInfo>) {
        if (!app.isUserLogin()) {
            return
        }
        val context = context ?: return
        var sn = mCurrentDeviceInfo?.snCode ?: ""
        val cfg = OrmShared(context).getShowDataConfig(sn)
        val cardData = convertData(sn, data, cfg ?: DataShowStatus())
        mAdapter?.addAll(cardData)
    }

    private fun initSwitchPop() {
        // The scale is taken without a context here, unlike mScale.
        val scale = AutoAdaptiveSizeUtils.getSizeScale(null)
        val resourceId = resources.getIdentifier(
                "status_bar_height",
                "dimen", "android"
        )
        // Status bar height comes from the system dimen and stays 0 if not found; the window's top
        // offset adds the content view's top padding and 102 scaled px, e.g. 72 + 0 + 102 = 174 at
        // scale 1.
        var statusBarHeight = 0
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId)
        }
        mSwitchWindow = SideslippingAllViewWindow(activity, 1, (statusBarHeight
                + mContentView!!.paddingTop + 102 * scale).toInt(), false)

        // This local mContentView shadows the field: it is the switch popup layout, not the
        // fragment's view.
        val mContentView = LayoutInflater.from(activity).inflate(R.layout.ac_maiin_frg_main_switch_pop,
                null) as ViewGroup
        mSwitchWindow.addMenuView(mContentView, 100)
        mSwitchWindow.hide(0)
    }

    /**
     * Asks for location info, then requests weather only with both coordinates nonzero and more
     * than 60 s since the last request; a call 30 s after one returns early.
     */
    private fun loadWeather() {
        DataUtils.getLocationInfo()
        val shared = app.getCommShared()
        val longitude = shared.getLongitude()
        val latitude = shared.getLatitude()
        val interval = System.currentTimeMillis() - mLastWeatherTimestamp
        if (longitude == 0.0f || latitude == 0.0f || interval <= 60000) {
            return
        }
        // The stamp is set before the request, so further calls within 60 s send nothing while it
        // is pending.
        mLastWeatherTimestamp = System.currentTimeMillis()
        val presenter = SystemPresenter()
        presenter.loadWeatherInfo(BLeService.sn ?: "", longitude, latitude,
                if (app.isLanguageChinese()) "zh" else "en",
                object :ResultCallBack<BaseNetResponseData<WeatherInfoResult>>() {
                    override fun call(code: Int, result: BaseNetResponseData<WeatherInfoResult>?) {
                        // A reply with success false clears the stamp so the next call retries at
                        // once; a null reply keeps it, and any returned data goes to BLeService.
                        if (result != null && !result.success) {
                            mLastWeatherTimestamp = 0
                        }
                        result?.data?.let { BLeService.updateWeather(it) }
                    }
                })
    }

    /**
     * Needs the red dot view; requests the push list with the current time and 3, handing the dot,
     * this fragment and the last read time to NotifyMsgCallBack.
     */
    private fun loadNotifyMsg() {
        val view = mContentView?.findViewById<ImageView>(R.id.msg_red_dot) ?: return
        val keyTime = app.getLocalShared().getMessageReadTime()
        val presenter = SystemPresenter()
        presenter.getPushMsgList(System.currentTimeMillis(), 3, NotifyMsgCallBack(view, this, keyTime))
    }

    fun showNotifyMsgDialog(list: List<PushListResult.PushItem>) {
        // The loaded flag is set before the context check, so even a detached fragment stops later
        // fetches in onCreateView.
        GlobalHelper.setLoadMsg(true)
        val context = context ?: return
        val dialog = NotifyMessageListDialog(context, list)
        dialog.show()
    }

    /**
     * Shows the bound devices in a DeviceListPopView, marking the sn saved by switchSn and the
     * user's head image; an empty list only shows a toast.
     */
    fun showSwitchPop(view: View, deviceInfo: ArrayList<DeviceInfo>) {

        val ac = activity ?: return

        if (deviceInfo.size == 0) {
            ToastUtils.show(ac, R.string.nodata)
            return
        }

        val pop = DeviceListPopView()
        val adapter = DeviceListPopViewAdapter(ac, deviceInfo, SwitchPopItemClickListener(pop, this))
        val sn = DataUtils.getInfoSn()
        val loginInfo = DataUtils.getUserDataOBject()

        adapter.setSn(sn?: "")
        val headPath = loginInfo?.data?.headPath
        adapter.setUserHeadPath(headPath)

        pop.show(ac, view, adapter)
        mDiviceListPopView = pop
    }

    /**
     * 将刷牙数据按显示配置转换成card样式数据
     */
    private fun convertData(sn: String, data: List<UserBrushInfo>, cfg: DataShowStatus): List<BaseHomeListItem> {
        // Per record: a title card when any metric is enabled, then cover, duration, interval and
        // strength cards by the config, and head-left-time only for non-WiFi sns.
        if (data.isEmpty()) {
            return ArrayList()
        }
        val configedData = data
        // Each card gets the time of the record before it; for the first record that is now when
        // the adapter is empty, else the last adapter item's time.
        var lastItemTime = if (mAdapter?.isEmpty == true) System.currentTimeMillis() else mAdapter?.getLastItem()?.getUserBrushInfo()?.time ?: System.currentTimeMillis()
        val cardItems = ArrayList<BaseHomeListItem>()
        for(info in configedData) {
            // A record is used if the adapter has no items, it is the first of this batch, or its
            // time is nonzero; so zero-time records are dropped only when appending past the first
            // one.
            if ((mAdapter?.itemCount ?: 0) <= 0 || cardItems.isEmpty() || info.time != 0L) {
                val isFirstData = cardItems.isEmpty()
                val title = ctx
                if (cfg.coverArea || cfg.brushDuration
                        || cfg.brushInterval
                        || cfg.brushStrength || cfg.brushHeadLeftTime) {
                    cardItems.add(TitleItem(title.getString(R.string.no_data), info))
                }
                if (cfg.coverArea) {
                    cardItems.add(CoverDataItem(title.getString(R.string.home_item_cover_area), info, lastItemTime))
                }

                if (cfg.brushDuration) {
                    // isFirst holds only for the first record of a load into an empty adapter.
                    val isFirst = mAdapter?.isEmpty == true && isFirstData
                    cardItems.add(DurationItem(title.getString(R.string.brush_len_title), info, isFirst, lastItemTime))
                }

                if (cfg.brushInterval) {
                    val isFirst = mAdapter?.isEmpty == true && isFirstData
                    cardItems.add(BrushIntervalItem(title
                            .getString(R.string.home_item_brush_dislast), info, isFirst,
                            lastItemTime))
                }

                if (cfg.brushStrength) {
                    cardItems
                            .add(BrushStrengthItem(title.getString(R.string.brush_eff_title), info, lastItemTime))
                }

                if (!DeviceUtils.isWiFi(sn) && cfg.brushHeadLeftTime) {
                    cardItems
                            .add(HeadLeftTimeItem(title.getString(R.string.brush_re_lef), info, lastItemTime))
                }
                // Example: empty adapter, records at t1 then t2, all flags on, non-WiFi sn: six
                // cards for t1 with last time now, then six for t2 with last time t1.
                lastItemTime = info.time
            }
        }
        return cardItems
    }

    override fun onItemClick(baseHomeListItem: BaseHomeListItem, v: View, pos: Int) {
        // Types 1 to 6 open the detail page for the card's record and 7 opens a web page; type 6
        // and type 7 are blocked for shared devices, and other types do nothing.
        when (val type = baseHomeListItem.getType()) {
            1, 2, 3, 4, 5, 6 -> {
                if (type == 6) {
                    if (mCurrentDeviceInfo?.isShared == true) {
                        return
                    }
                }
                var isShowFooter = false
                val datas = mAdapter?.list
                // For a later card, the footer shows when its day equals that of the list's first
                // item; the first-data flag or a footer passes true as the third argument.
                if (!baseHomeListItem.isFirstData() && datas != null) {
                    val date1 = datas.first()
                    isShowFooter = DateUtils.isSameDay(date1.getUserBrushInfo().time, baseHomeListItem.getUserBrushInfo().time)
                }
                HomeCardListHelper.performOtherInfo(ctx, baseHomeListItem.getUserBrushInfo(),
                        baseHomeListItem.getLastTime(), baseHomeListItem.isFirstData() || isShowFooter,
                        isShowFooter, baseHomeListItem.getActivityClass(), type)
            }
            7 -> {
                if (mCurrentDeviceInfo?.isShared == true) {
                    return
                }
                try {
                    val domain = GApplication.instance()!!.getRegionItem()?.domain ?: ""
                    // Filled by String.format from the region domain, empty if unset, with token,
                    // the card's sn, user id and language in that order; any failure is only
                    // printed.
                    val url = domain + "/dayima/index.html#/?token=%s&snCode=%s&userId=%s&lang=%s"
                    val token = GlobalHelper.getToken()
                    val userId = GApplication.instance()!!.userId_2
                    val lang = app.getLanguageTypeText()
                    val h5Url = String.format(url, token, baseHomeListItem.getUserBrushInfo().sn,
                            userId, lang)
                    ShowHtmlActivity.launch(ctx, "", h5Url, "")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * Shows the device switch or the add-device prompt for the devices bound now. It reloads
     * nothing: switchSn itself posts DEVICE_BINDED.
     */
    fun refreshBindedDevice() {
        checkBrush()
    }


    override fun onDestroy() {
        super.onDestroy()
        // The bus object is created in onCreateView and removed in onDestroyView; any one still
        // held is unregistered here.
        if (mBusEvent != null) {
            EventBus.unRegister(mBusEvent!!)
        }
        activity?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(mLoadWeatherReceiver)
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Nulling the field keeps onDestroy from unregistering it a second time.
        mBusEvent?.let { EventBus.unRegister(it) }
        mBusEvent = null
        activity?.let {
            // Paired with the registration in onCreateView.
            LocalBroadcastManager.getInstance(it).unregisterReceiver(mPushMsgReceiver)
        }
    }

    companion object {

        const val REQUEST_CODE_PERMISSION_LOCATION = 1

        /**
         * Creates the fragment with an empty argument bundle.
         */
        fun newInstance(): MainFragment {
            val args = Bundle()
            val fragment = MainFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Back first closes an open device list and consumes the key; otherwise it goes to
     * BaseFragment.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        //设备列表弹窗显示时,返回键先关闭弹窗
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val mainPop = mDiviceListPopView
            if (mainPop != null) {
                if (mainPop.isShowing) {
                    mainPop.dismiss()
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Shows the explanation dialog if either the coarse or the fine location permission is
     * missing, handing it LocationPermissionAction.
     */
    private fun checkLocationPermission() {
        val act = activity ?: return
        if (ContextCompat.checkSelfPermission(act, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(act, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            showLocationRequestDialog(LocationPermissionAction(act, this))
        }
    }

    /**
     * Offers cancel and go-to-settings buttons; LocationRequestClickListener gets the dialog and
     * the callback to act on the chosen button.
     */
    private fun showLocationRequestDialog(positiveCallback: () -> Unit) {
        val dialog = TDialog(requireContext())
        dialog.setTitle(getString(R.string.home_location_permission))
        dialog.setMessage(getString(R.string.home_location_permission_tip))
        dialog.setButton(getString(R.string.const_label_cancel),
                getString(R.string.go_setting))
        dialog.setOnButtonClick(LocationRequestClickListener(dialog, positiveCallback))
        dialog.show()
    }

}
