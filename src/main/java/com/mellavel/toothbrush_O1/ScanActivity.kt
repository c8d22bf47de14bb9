/*
 * Gates a Bluetooth LE scan behind a chain of checks, then lists nearby devices whose name starts
 * with "planck" in a slide-in window, or shows a two-page help window when a scan ends with none.
 * onCreate binds the presenter, builds one reusable warning dialog and both windows. onResume
 * calls reqPesion, which requests Bluetooth and location permissions and then checks in turn the
 * results, the location service, Bluetooth power and the Android 12 scan/connect permissions
 * before calling scanBle. The flags mPermissionIsGrand, mIsScanning and mIsSuport, and the list
 * mList shared with ScanItemAdapter, carry state between these steps.
 */
package com.mellavel.toothbrush_O1

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.mellavel.toothbrush_O1.adapter.ScanItemAdapter
import com.mellavel.toothbrush_O1.manager.BLeManager
import com.mellavel.toothbrush_O1.manager.PermissionRequest
import com.mellavel.toothbrush_O1.presenter.BlePresenter
import com.mellavel.toothbrush_O1.utils.DeviceUtils
import com.mellavel.toothbrush_O1.utils.Log
import com.mellavel.toothbrush_O1.utils.PermissionUtils
import com.mellavel.toothbrush_O1.widgets.SpacesItemDecoration
import com.mellavel.toothbrush_O1.widgets.TDialog
import com.mellavel.toothbrush_O1.widgets.ToastUtils
import com.inuker.bluetooth.library.search.SearchResult
import com.inuker.bluetooth.library.search.response.SearchResponse
import pl.droidsonroids.gif.GifImageView
import views.AutoAdaptiveRecyclerView
import views.AutoAdaptiveSizeImageView
import views.AutoAdaptiveSizeTextView
import views.AutoAdaptiveSizeUtils
import views.SideslippingAllViewWindow

class ScanActivity : NoTitleBarBaseActivity() {

    /**
     * Bound to the BLE service in onCreate, handed to ScanItemAdapter, and released in onDestroy.
     */
    lateinit var mPresenter: BlePresenter
    var mNotFoundWindow:SideslippingAllViewWindow? = null
    var mBleListWindow:SideslippingAllViewWindow? = null
    var mScanAdapter:ScanItemAdapter?=null

    /**
     * The same instance is given to ScanItemAdapter, so adding to it and calling
     * notifyDataSetChanged is enough to refresh the result list; scanBle clears it at the start of
     * every scan.
     */
    val mList = ArrayList<SearchResult>()

    /**
     * Set only once every check has passed; after that reqPesion returns at once, so later resumes
     * do not request or scan again.
     */
    var mPermissionIsGrand = false
    /**
     * Replaced on each request; onRequestPermissionsResult forwards to whichever request is
     * current.
     */
    var mPermissionReq: PermissionRequest?=null

    /**
     * Keeps scanBle from starting a second scan; reset by the stopped and canceled callbacks.
     */
    var mIsScanning = false
    var mWarningDialog: TDialog? = null

    /**
     * Cleared when BLeManager reports no Bluetooth support (null), which makes reqPesion a no-op
     * for the rest of this activity.
     */
    var mIsSuport = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_scan)

        mPresenter = BlePresenter(this)
        mPresenter.bindBleService()

        // One dialog serves every warning; message and button text are set just before each show.
        // Its button dismisses and re-runs reqPesion, so pressing it after fixing a setting
        // repeats the checks, until requestAndroid12Permission swaps in a handler that opens app
        // settings.
        mWarningDialog = TDialog(this)
        mWarningDialog!!.setTitle(getString(R.string.ble_warning))
        mWarningDialog!!.setCanceledOnTouchOutside(false)
        mWarningDialog!!.setButton(getString(R.string.ble_go_open), null)
        mWarningDialog?.setOnButtonClick(object : TDialog.OnButtonClick {
            override fun onClick(index: Int) {
                mWarningDialog?.dismiss()
                reqPesion()
            }

        })

        findViewById<AutoAdaptiveSizeTextView>(R.id.btn_cannotfind)
            .setOnClickListener {
                showNotFoundDevWindow()
            }

        // Builds both windows; scanBle dereferences mBleListWindow, so this must run before any
        // scan.
        initSigalList()


    }


    fun showNotFoundDevWindow() {
        mNotFoundWindow?.show()
    }


    fun reqPesion() {
        if (mPermissionIsGrand) return


        // While a warning is visible, nothing is re-requested; the dialog's own button dismisses
        // it first and then calls back in here.
        if (mWarningDialog?.isShowing!!) {
            return
        }

        if(!mIsSuport) return

        // The response below checks, in order, legacy permissions, location service, Bluetooth
        // support and power, then the Android 12 permissions; the first failure shows its warning
        // and stops.
        mPermissionReq = PermissionRequest()
        mPermissionReq!!.setResponse(object : PermissionRequest.OnResponse {
            override fun response(requestStatus: ArrayList<Int>) {
                var ble = true
                var loc = true
                // Indices follow the array passed to request below: 0 and 1 are BLUETOOTH and
                // BLUETOOTH_ADMIN, 2 and 3 the two location permissions. Example: [granted,
                // granted, denied, granted] leaves ble true and loc false, so the location-only
                // message is shown.
                requestStatus.also {
                    var index = 0
                    // The first two results are the Bluetooth permissions, the rest are location
                    it.forEach {
                        if(it != PermissionRequest.PERMISSION_GRANTED) {
                            if(index < 2) {
                                if(ble) {
                                    ble = false
                                }
                            } else {
                                if(loc) {
                                    loc = false
                                }
                            }
                        }
                        ++index
                    }
                    // The combined case is tested first, so when both groups are denied only the
                    // joint message appears.
                    if(!ble && !loc) {
                        mWarningDialog!!.setMessage(getString(R.string.p_open_ble_loc_permission))
                        mWarningDialog!!.setButton(getString(R.string.ble_go_open), null)
                        mWarningDialog?.show()
                        return
                    }
                    if(!ble) {
                        mWarningDialog!!.setMessage(getString(R.string.p_open_ble_permission))
                        mWarningDialog!!.setButton(getString(R.string.ble_go_open), null)
                        mWarningDialog?.show()
                        return
                    }
                    if(!loc) {
                        mWarningDialog!!.setMessage(getString(R.string.p_open_loc_permission))
                        mWarningDialog!!.setButton(getString(R.string.ble_go_open), null)
                        mWarningDialog?.show()
                        return
                    }

                    // Here the button reads "opened": the user turns the service on, presses it,
                    // and reqPesion runs again.
                    if(!mPermissionReq!!.isLocServiceEnable(this@ScanActivity)) {
                        mWarningDialog!!.setMessage(getString(R.string.p_open__loc))
                        mWarningDialog!!.setButton(getString(R.string.ble_opened), null)
                        mWarningDialog?.show()
                        return
                    }

                    val turnONBluetooth = BLeManager.isTurnONBluetooth()
                    // Null from BLeManager means no Bluetooth support; a toast is shown instead of
                    // the dialog and mIsSuport blocks further attempts.
                    if(turnONBluetooth == null) {
                        mIsSuport = false
                        ToastUtils.show(this@ScanActivity, R.string.ble_no_support)
                        return
                    }
                    if(!turnONBluetooth) {
                        mWarningDialog!!.setMessage(getString(R.string.p_turnon_ble_dev))
                        mWarningDialog!!.setButton(getString(R.string.ble_opened), null)
                        mWarningDialog?.show()
                        return
                    }

                    // Reached only with legacy permissions granted, location on and Bluetooth
                    // powered.
                    if(PermissionUtils.hasBleScanConnectPermission(this@ScanActivity)) { //android 12 权限
                        mPermissionIsGrand = true
                        scanBle()
                    } else {
                        requestAndroid12Permission ()
                    }
                }
            }

        })


        // The request is posted to run after 300 ms with request code 123; its results come back
        // through onRequestPermissionsResult to the response set above.
        Handler().postDelayed({
            mPermissionReq!!.request(this@ScanActivity,
                arrayOf(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION
                    ,Manifest.permission.ACCESS_COARSE_LOCATION), 123)
        }, 300)

    }

    /**
     * Success needs every requested permission granted: with BLUETOOTH_SCAN and BLUETOOTH_CONNECT
     * that is 2 of 2, so a single denial (1 granted) shows the warning. That warning's button
     * handler is replaced with one that opens this app's system settings page.
     */
    private fun requestAndroid12Permission() {
        val BLUETOOTH_SCAN = Manifest.permission.BLUETOOTH_SCAN
        val BLUETOOTH_CONNECT = Manifest.permission.BLUETOOTH_CONNECT
        val permission = arrayOf(BLUETOOTH_SCAN, BLUETOOTH_CONNECT)
        mPermissionReq = PermissionRequest()
        mPermissionReq!!.setResponse(object : PermissionRequest.OnResponse {
            override fun response(requestStatus: ArrayList<Int>) {
                val result = requestStatus.filter {
                    it == PermissionRequest.PERMISSION_GRANTED
                }
                if (result.size == permission.size) {
                    mPermissionIsGrand = true
                    scanBle()
                } else {
                    mWarningDialog!!.setMessage(getString(R.string.p_open_ble_permission_android12))
                    mWarningDialog!!.setButton(getString(R.string.go_setting), null)
                    mWarningDialog!!.setOnButtonClick(object : TDialog.OnButtonClick {
                        override fun onClick(index: Int) {
                            mWarningDialog?.dismiss()
                            val packageName = packageName
                            val intent = Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            ).setData(Uri.fromParts("package", packageName, null))
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                        }
                    })
                    mWarningDialog?.show()
                }
            }
        })
        // Request code 456 separates this request from the legacy one (123).
        mPermissionReq!!.request(this, permission, 456)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Uses !!, relying on reqPesion or requestAndroid12Permission having set mPermissionReq
        // before any permission dialog could return.
        mPermissionReq!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


    /**
     * Resets the result window to its searching state, clears mList and starts a BLeManager
     * search. Matching devices are added as they are found, and when the search stops either the
     * list or the not-found window is shown.
     */
    fun scanBle() {
        if(mIsScanning) return

        // These two views are captured here and reused by the stop callback to switch the window
        // back to its idle state.
        val btnSearchRetry = mBleListWindow!!.menuView.findViewById<LinearLayout>(R.id.btn_searchagain)
        btnSearchRetry.visibility = View.GONE


        val labelSearching = mBleListWindow!!.menuView.findViewById<AutoAdaptiveSizeTextView>(R.id.label_searching)
        labelSearching.visibility = View.VISIBLE

        findViewById<AutoAdaptiveSizeTextView>(R.id.txt_scanning)
            .visibility = View.VISIBLE


        mList.clear()
        mIsScanning = true
        BLeManager.search(object : SearchResponse {
            override fun onSearchStopped() {
                findViewById<GifImageView>(R.id.ic_loading).visibility = View.INVISIBLE
                mIsScanning = false
                Log.i("des", "onSearchStopped")
                findViewById<AutoAdaptiveSizeTextView>(R.id.txt_scanning)
                    .visibility = View.INVISIBLE

                btnSearchRetry.visibility = View.VISIBLE
                labelSearching.visibility = View.GONE

                // An empty list, meaning no matching named device was found, leads to the help
                // window rather than an empty result list.
                if(mList.isEmpty())
                    showNotFoundDevWindow()
                else
                    showSignalList()

            }
            override fun onSearchStarted() {
                Log.i("des", "onSearchStarted")
                findViewById<GifImageView>(R.id.ic_loading).visibility = View.VISIBLE
            }
            override fun onDeviceFounded(device: SearchResult?) {
                // Prefix match ignores case, e.g. "PLANCK-01" becomes "planck-01" and matches. A
                // null device or name makes this null, and the apply block below is skipped.
                val isStartsWithPlanck = device?.name?.lowercase()?.startsWith("planck")
                Log.i("des", "onDeviceFounded ${device?.name}, ${device?.address}")

                isStartsWithPlanck?.apply {
                    if(this && device != null) {
                        Log.i("des", "搜索到 ${device.name}" + " , ${device.rssi}")
                        // Duplicates are filtered with SearchResult's equals; devices with blank
                        // names are not added.
                        if (!mList.contains(device)) {
                            if(!device.name.isNullOrBlank()) {
                                mList.add(device)

                                val searchCount = mBleListWindow!!.
                                                    menuView.
                                                    findViewById<AutoAdaptiveSizeTextView>(R.id.txt_search_count)
                                // The count text is formatted from the list size, so it reads 3
                                // after the third matching device.
                                searchCount.text = getString(R.string.scan_search_dev_count, mList.size)
                                mScanAdapter?.notifyDataSetChanged()
                                // Called for every added device; showSignalList returns early when
                                // the window is already open.
                                showSignalList()
                            }
                        }
                    }
                }


            }
            override fun onSearchCanceled() {
                // Only the flag is reset here; the loading indicator and labels keep whatever
                // state they had.
                mIsScanning = false
                Log.i("des", "onSearchCanceled")
            }
        })
    }





    /**
     * Creates the not-found help window and the device list window, wires their buttons and leaves
     * both hidden until a scan result shows one.
     */
    fun initSigalList() {

        mNotFoundWindow = SideslippingAllViewWindow(this)
        mNotFoundWindow!!.setOutSideClickable(false)

        val menuView = LayoutInflater.from(this).inflate(R.layout.ac_scan_pop_search_fail, null)
        val dm = DeviceUtils.getScreenMetrics(this)
        val rate = 0.9f
        // 90% of the screen height, e.g. 2000 px gives 1800 px.
        val h = (dm!!.heightPixels * rate).toInt()
        mNotFoundWindow!!.addMenuView(menuView, h)
        mNotFoundWindow!!.hide(0)

        mNotFoundWindow?.menuView?.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_sure)
            ?.setOnClickListener {
                mNotFoundWindow?.hide()
                // The help window's confirm button closes it and starts a fresh scan.
                scanBle()
            }

        val pager_adapter: PagerAdapter = NavAdapter(this@ScanActivity)
        mNotFoundWindow!!.menuView.findViewById<ViewPager>(R.id.viewpager).adapter = pager_adapter

        mNotFoundWindow!!.menuView.findViewById<ViewPager>(R.id.viewpager).
                addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    }

                    // Two page dots: the dot of the selected page gets the 4b4b5f drawable and the
                    // other the 999 drawable.
                    override fun onPageSelected(position: Int) {
                        mNotFoundWindow!!.menuView.findViewById<AutoAdaptiveSizeImageView>(R.id.nav_page1)
                            .setBackgroundResource(if(position == 0) R.drawable.circle_4b4b5f_shape else R.drawable.circle_999_shape)
                        mNotFoundWindow!!.menuView.findViewById<AutoAdaptiveSizeImageView>(R.id.nav_page2)
                            .setBackgroundResource(if(position == 1) R.drawable.circle_4b4b5f_shape else R.drawable.circle_999_shape)
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }
                })


        //sig list

        mBleListWindow = SideslippingAllViewWindow(this)
        mBleListWindow!!.setOutSideClickable(false)

        val menuView_sig = LayoutInflater.from(this@ScanActivity)
            .inflate(R.layout.ac_scan_pop_search_result, null)
        // Height is the adaptive size scale times 1000, so it follows the screen-scaling factor
        // rather than the screen height.
        mBleListWindow!!.addMenuView(menuView_sig,
            (AutoAdaptiveSizeUtils.getSizeScale(this@ScanActivity) * 1000).toInt())

        menuView_sig.findViewById<LinearLayout>(R.id.btn_searchagain).setOnClickListener {
            mBleListWindow?.hide()


            // The new scan starts 300 ms after the window is asked to hide.
            Handler().postDelayed({
                scanBle()
            }, 300)

        }

        mBleListWindow?.hide(0)

        menuView_sig.findViewById<AutoAdaptiveRecyclerView>(R.id.recycler)
            .layoutManager = LinearLayoutManager(this@ScanActivity)
        mScanAdapter = ScanItemAdapter(mPresenter, mList)
        menuView_sig.findViewById<AutoAdaptiveRecyclerView>(R.id.recycler)
            .adapter = mScanAdapter

        menuView_sig.findViewById<AutoAdaptiveRecyclerView>(R.id.recycler)
            .addItemDecoration(SpacesItemDecoration((AutoAdaptiveSizeUtils
                .getSizeScale(null) * 3).toInt()))

        // The back icon closes the whole activity, not only the window.
        menuView_sig.findViewById<AutoAdaptiveSizeImageView>(R.id.dialog_back).setOnClickListener {
            this@ScanActivity.finish()
        }
    }

    fun showSignalList(){
        // Uses !!, so mBleListWindow must already be built by initSigalList.
        if(mBleListWindow?.isShowing()!!) return

        mBleListWindow?.show()
    }

    /**
     * Pager for the help window's two fixed pages, inflated once in init. instantiateItem adds the
     * stored view and returns it as the page key, which isViewFromObject compares against, and
     * destroyItem removes it again.
     */
    class NavAdapter (context: Context) : PagerAdapter() {
        val views: Array<View?>

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(views[position])
            return views[position]!!
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            super.destroyItem(container, position, `object`)
            container.removeView(views[position])
        }

        override fun getCount(): Int {
            return views.size
        }

        init {
            val inflater = LayoutInflater.from(context)
            views = arrayOfNulls(2)
            views[0] = inflater.inflate(R.layout.ac_scan_pop_search_fail_nav_page1, null)
            views[1] = inflater.inflate(R.layout.ac_scan_pop_search_fail_nav_page2, null)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs the checks each time the activity returns, e.g. after the user comes back from
        // settings.
        reqPesion()
    }


    override fun onDestroy() {
        super.onDestroy()

        // Releases the presenter and stops any running search when the activity goes away.
        mPresenter.destroy()

        BLeManager.stopSearch()
    }

    override fun onStop() {
        super.onStop()

        // Dismissing here keeps the isShowing guard in reqPesion from blocking the checks on the
        // next onResume.
        mWarningDialog?.dismiss()
    }

}
