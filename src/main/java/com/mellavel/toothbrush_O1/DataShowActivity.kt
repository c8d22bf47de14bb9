/*
 * Shows one device's data-display settings screen, identified by its serial number. The screen
 * lists toggleable data rows and offers actions to delete the device, open a questionnaire and
 * turn on a period-health feature. The per-device DataShowStatus is loaded from OrmShared and
 * handed to the adapter. An item click flips a flag on that same object, then rebinds the list and
 * writes the object back. An EventBus listener is registered in onCreate and removed in onDestroy;
 * it rebuilds the list when SHOW_DATA_CHANGED arrives, and finish() posts that event itself. Each
 * network action shows a progress dialog and dismisses it in its callback.
 */
package com.mellavel.toothbrush_O1

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mellavel.toothbrush_O1.adapter.DataSHowAdapter
import com.mellavel.toothbrush_O1.manager.AppManager
import com.mellavel.toothbrush_O1.manager.DeviceBindManager
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.DataShowStatus
import com.mellavel.toothbrush_O1.pojo.RespChecker
import com.mellavel.toothbrush_O1.pojo.VoidResult
import com.mellavel.toothbrush_O1.pojo.home.DataShowEntity
import com.mellavel.toothbrush_O1.presenter.MainTabPresenter
import com.mellavel.toothbrush_O1.presenter.QuestionPresenter
import com.mellavel.toothbrush_O1.services.BLeService
import com.mellavel.toothbrush_O1.services.DeviceService
import com.mellavel.toothbrush_O1.utils.BusEvent
import com.mellavel.toothbrush_O1.utils.DataUtils
import com.mellavel.toothbrush_O1.utils.DeviceUtils
import com.mellavel.toothbrush_O1.utils.EventBus
import com.mellavel.toothbrush_O1.utils.OrmShared
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.mellavel.toothbrush_O1.widgets.TDialog
import com.mellavel.toothbrush_O1.widgets.ToastUtils
import views.AutoAdaptiveSizeImageView
import views.AutoAdaptiveSizeTextView

class DataShowActivity : NoTitleBarBaseActivity(), View.OnClickListener {

    private var mBusEvent: EventBus.Event? = null
    /**
     * Read from the "flag_data" intent extra, defaulting to false; it only affects the delete
     * icon, and only for Mini devices.
     */
    private var mIsShared: Boolean = false   //是否是分享设备

    /**
     * Replaced on every refreshRecyclerView call, so handleItemClickEvent always reads rows from
     * the most recently built list.
     */
    private lateinit var mDataShowAdapter: DataSHowAdapter

    /**
     * Created on the first questionnaire request and reused afterwards, so mQuestionDatas holds
     * the last query's result.
     */
    internal val mQuestionPresenter: QuestionPresenter by lazy { QuestionPresenter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_data_show)

        // Read once so every view set up below uses the same serial number.
        val sn = this.sn
        mIsShared = intent.getBooleanExtra("flag_data", false)

        findViewById<AutoAdaptiveSizeTextView>(R.id.txt_deviceid).text = "${getString(R.string.scan_dev_name)} $sn"

        findViewById<ImageView>(R.id.delete_device).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tv_start_yjs).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tv_start_women_health).setOnClickListener(this)


        // A default DataShowStatus is used when nothing has been stored for this serial number
        // yet.
        val dataShowStatus = OrmShared(this).getShowDataConfig(sn) ?: DataShowStatus()

        //配对者昵称
        val nick = DeviceBindManager.getBindedInfo()?.nick ?: "--"
        // Shows "--" as the nickname when no bound-device info is available.
        findViewById<AutoAdaptiveSizeTextView>(R.id.txt_whos).text = getString(R.string.wifi_device_nick_ph, nick, DeviceUtils.getDeviceName(sn))

        //设置设备图标
        val iconId = DeviceUtils.getDeviceImgId(sn)
        findViewById<AutoAdaptiveSizeImageView>(R.id.device_type).setImageResource(iconId)
        // Mini devices show the delete icon only when shared, and other non-O2 devices always show
        // it. O2 devices keep the icon's visibility from the layout.
        if (DeviceUtils.isMini(sn)) {
            findViewById<ImageView>(R.id.delete_device).visibility = if (mIsShared) View.VISIBLE else View.GONE
        } else if (!DeviceUtils.isO2(sn)) {
            findViewById<ImageView>(R.id.delete_device).visibility = View.VISIBLE
        }

        initEvent()
        refreshRecyclerView(sn, dataShowStatus)
    }

    private fun initEvent() {
        mBusEvent = object : EventBus.Event {
            override fun event(obj: EventBus.EventObject) {
                // Skips the view updates once the activity has been destroyed.
                if (isDestroyed) return

                if (obj.eventType == BusEvent.SHOW_DATA_CHANGED) {
                    val sn = this@DataShowActivity.sn
                    // Reloads the config from storage instead of reusing an in-memory copy, so
                    // changes saved by other screens are shown.
                    val dataShowStatus = OrmShared(this@DataShowActivity).getShowDataConfig(sn) ?: DataShowStatus()
                    refreshRecyclerView(sn, dataShowStatus)
                }
            }
        }
        // Keeps the listener object so onDestroy can unregister the same instance.
        EventBus.register(mBusEvent!!)
    }

    internal fun refreshRecyclerView(sn: String, dataShowStatus: DataShowStatus) {
        // Each call creates a new layout manager, list and adapter rather than updating the
        // existing ones.
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)

        // Row types 1 to 4 are always added, and type 5 only for non-WiFi devices. A WiFi device
        // therefore gets 4 rows and any other device gets 5. Types 6 and 7 are handled on click
        // but never added here.
        val datas = ArrayList<DataShowEntity>(8)
        datas.add(DataShowEntity(R.string.home_item_cover_area, 1))
        datas.add(DataShowEntity(R.string.brush_len_title, 2))
        datas.add(DataShowEntity(R.string.brush_dis_title, 3))
        datas.add(DataShowEntity(R.string.brush_eff_title, 4))
        if (!DeviceUtils.isWiFi(sn)) {
            datas.add(DataShowEntity(R.string.brush_lefe, 5))
        }

        mDataShowAdapter = DataSHowAdapter(this, datas, sn, dataShowStatus)
        // The callback receives a row position. It captures this call's dataShowStatus, so a click
        // changes the same object the adapter is displaying.
        mDataShowAdapter.mItemClickCallback = {
            handleItemClickEvent(it, sn, dataShowStatus)
        }

        findViewById<RecyclerView>(R.id.recycler).adapter = mDataShowAdapter
    }

    private fun handleItemClickEvent(it: Int, sn: String, mDataSHow: DataShowStatus) {
        // A position past the end of the list gives null, and no branch matches. Example: position
        // 4 in a 4-row WiFi list. The config is still rebound and saved unchanged.
        val dataType = mDataShowAdapter.datas.getOrNull(it)?.dataType
        when (dataType) {
            1 -> mDataSHow.coverArea = !mDataSHow.coverArea
            2 -> mDataSHow.brushDuration = !mDataSHow.brushDuration
            3 -> mDataSHow.brushInterval = !mDataSHow.brushInterval
            4 -> mDataSHow.brushStrength = !mDataSHow.brushStrength
            5 -> mDataSHow.brushHeadLeftTime = !mDataSHow.brushHeadLeftTime
            6 -> mDataSHow.toothSolidDegree = !mDataSHow.toothSolidDegree
            7 -> mDataSHow.periodHealth = !mDataSHow.periodHealth
        }

        // The whole list is rebound before the changed config is persisted for this serial number.
        mDataShowAdapter.notifyDataSetChanged()
        OrmShared(this).setShowDataConfig(sn, mDataSHow)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.mellavel.toothbrush2.R.id.delete_device -> {          //删除设备
                deleteDevice()
            }
            com.mellavel.toothbrush2.R.id.tv_start_yjs -> {
                jumpDietaryHabitAns()
            }
            com.mellavel.toothbrush2.R.id.tv_start_women_health -> {
                openPeriodHealth(sn)
            }
        }
    }

    /**
     * The confirmation dialog's buttons are cancel at index 0 and confirm at index 1.
     */
    private fun deleteDevice() {
        val dialog = TDialog(this)
        dialog.setTitle(getString(R.string.data_show_delete_dialog_title))
        dialog.setMessage(getString(R.string.data_show_delete_dialog_msg))
        dialog.setButton(getString(R.string.const_label_cancel), getString(R.string.const_label_sure))
        dialog.show()
        dialog.setOnButtonClick(object : TDialog.OnButtonClick {
            override fun onClick(index: Int) {
                dialog.dismiss()
                // Cancel only closes the dialog; the delete request is sent only on confirm.
                if (index == 1) {
                    val pDialog = CProgressDialog(this@DataShowActivity)
                    pDialog.setMessage(R.string.dealing)
                    pDialog.show()

                    val service = DeviceService()
                    val sn = this@DataShowActivity.sn
                    service.delDevices(sn, object : ResultCallBack<BaseNetResponseData<VoidResult>>() {
                        override fun call(code: Int, result: BaseNetResponseData<VoidResult>?) {
                            pDialog.dismiss()
                            val checker = RespChecker(this@DataShowActivity, code, result)
                            // RespChecker judges success from the code and body. On failure
                            // nothing else happens here, since the progress dialog is already
                            // dismissed.
                            if (checker.checkResult()) {
                                //删除设备如果是连接的设备则断开连接
                                if (DataUtils.getInfoSn() == sn) {
                                    // Disconnects and resets Bluetooth only when the deleted
                                    // serial number matches the device currently stored by
                                    // DataUtils.
                                    BLeService.disConnect()
                                    BLeService.reset()
                                }
                                //删除设备相关数据
                                EventBus.post(EventBus.EventObject(BusEvent.DEVICE_INFO_CLEAR, sn))
                                // DEVICE_INFO_CLEAR is posted before DEVICE_DELETED, both carrying
                                // the deleted serial number.
                                EventBus.post(EventBus.EventObject(BusEvent.DEVICE_DELETED, sn))
                                // Returns to MainActivity and closes this screen; finish() also
                                // posts SHOW_DATA_CHANGED.
                                val intent = Intent(this@DataShowActivity, MainActivity::class.java)
                                startActivity(intent)
                                finish()
                            }
                        }
                    })
                }
            }
        })
    }

    private fun closeYjsFunction() {
        DeviceService().changeYjsStatus(false, sn, null)
    }

    private fun closePeriodHealthFunction() {
        DeviceService().changeDymStatus(false, sn, null)
    }

    //跳转到调查问卷
    private fun jumpDietaryHabitAns() {
        val dialog = CProgressDialog(this)
        dialog.setMessage(R.string.loading)
        dialog.show()
        // A null question list is reported as a network error and an empty list as no data. Only a
        // non-empty list opens AnsActivity.
        mQuestionPresenter.queryAnswerAndQuestion(false) {
            dialog.dismiss()
            if (mQuestionPresenter.mQuestionDatas == null) {
                ToastUtils.show(this, R.string.net_error)
            } else {
                if (mQuestionPresenter.mQuestionDatas!!.isEmpty()) {
                    ToastUtils.show(this, R.string.nodata)
                } else {
                    val intent = Intent(this, AnsActivity::class.java)
                    // The questions go to AnsActivity together with isFirst = true, an empty
                    // answer string and this device's serial number.
                    intent.putParcelableArrayListExtra("data", mQuestionPresenter.mQuestionDatas)
                    intent.putExtra("isFirst", true)
                    intent.putExtra("answer", "")
                    intent.putExtra("flag_sn", sn)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * The user must accept a terms dialog first; its text links to the protocol page.
     */
    private fun openPeriodHealth(sn:String){
        val dialog = TDialog(this@DataShowActivity)
        dialog.setTitle(getString(R.string.waring_fri))
        dialog.setClickMessage(getHighlightHelpText())
        dialog.setButton(getString(R.string.const_label_cancel), getString(R.string.agree_and_resume))
        dialog.show()
        dialog.setOnButtonClick(object : TDialog.OnButtonClick {
            override fun onClick(index: Int) {
                dialog.dismiss()
                if (index == 1) {
                    val pDialog = CProgressDialog(this@DataShowActivity)
                    pDialog.setMessage(R.string.dealing)
                    pDialog.show()
                    // The callback's boolean becomes the stored status, "2" for true and "1" for
                    // false. The web page is opened and the list rebuilt for either value.
                    MainTabPresenter.openPeriodHealth(this@DataShowActivity, sn){
                        pDialog.dismiss()
                        val orm = OrmShared(this@DataShowActivity)
                        val dataStatusStatus = orm.getShowDataConfig(sn) ?: DataShowStatus()
                        dataStatusStatus.periodHealthStatus = if(it) "2" else "1"
                        orm.setShowDataConfig(sn,dataStatusStatus)
                        jumpPeriodHealthWeb()
                        // The freshly loaded config object replaces the one the adapter was
                        // holding, so later clicks change it.
                        refreshRecyclerView(sn,dataStatusStatus)
                    }
                }
            }
        })
    }

    /**
     * Builds the dialog text and makes the first occurrence of the protocol phrase clickable.
     * Example: content "Read the Terms now" with tips "Terms" gives start 9 and end 14.
     */
    private fun getHighlightHelpText(): SpannableString {
        val content = getString(R.string.data_show_women_health_dialog_content)
        val tips = getString(R.string.data_show_women_health_protocal)
        var start = 0
        var end = 0
        if (content.contains(tips)) {
            start = content.indexOf(tips)
            end = start + tips.length
        }
        // start equals end when the phrase is missing from the content or is empty; plain text is
        // returned then.
        if (start == end) return SpannableString(content)
        val ss = SpannableString(content)
        ss.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(this@DataShowActivity, R.color.blue_00)
                // The link is drawn in the blue_00 color without an underline.
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {
                val pDialog = CProgressDialog(this@DataShowActivity)
                pDialog.setMessage(R.string.loading)
                pDialog.show()
                // When the callback gives null, only the progress dialog is closed and no page
                // opens.
                AppManager.getPeriodHealthUrl(this@DataShowActivity,""){
                    pDialog.dismiss()
                    if (it != null) {
                        val intent = Intent(this@DataShowActivity, ShowHtmlActivity::class.java)
                        intent.putExtra("title", it.title)
                        intent.putExtra("data", it.content)
                        startActivity(intent)
                    }
                }
            }
        }, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return ss
    }

    internal fun jumpPeriodHealthWeb() {
        try {
            // A region domain may come without a scheme; NetManager adds "http://" to those too.
            val domain = (GApplication.instance().getRegionItem()?.domain ?: "").let { if (it.startsWith("http")) it else "http://$it" }
            // The four %s placeholders are filled in order with the token, serial number, user id
            // and language text.
            val format = "$domain/dayima/index.html#/?token=%s&snCode=%s&userId=%s&lang=%s"
            val url = String.format(format, GlobalHelper.getToken(), sn, GApplication.instance().userId_2, app.getLanguageTypeText())
            ShowHtmlActivity.launch(this, "", url,"")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun finish() {
        super.finish()
        // Posted after super.finish() so other listeners reload their data-display config.
        EventBus.post(EventBus.EventObject(BusEvent.SHOW_DATA_CHANGED, null))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any exception raised while unregistering is ignored so that destruction completes.
        try {
            if (mBusEvent != null) {
                EventBus.unRegister(mBusEvent!!)
            }
        } catch (e: Exception) {
        }
    }
}
