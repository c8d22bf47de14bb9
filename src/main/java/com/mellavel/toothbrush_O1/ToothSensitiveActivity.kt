/*
 * Lets the user flag each of 32 teeth with up to five bits and sends the whole set to the brush
 * after every change. onCreate registers the tooth views in order, loads stored values over WiFi
 * or BLE into mToothValues, and draws them. Mode buttons set mMode to one bit; tooth taps and the
 * clear button toggle or clear that bit, redraw, then call changeDeviceState. Bit 16 shows as two
 * overlay images rather than per-tooth icons.
 */
package com.mellavel.toothbrush_O1

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.CommResult
import com.mellavel.toothbrush_O1.pojo.SensitiveInfo
import com.mellavel.toothbrush_O1.presenter.SystemPresenter
import com.mellavel.toothbrush_O1.services.BLeService
import com.mellavel.toothbrush_O1.services.presenter.TimeoutRunnable
import com.mellavel.toothbrush_O1.utils.DeviceUtils
import com.mellavel.toothbrush_O1.utils.WiFiCommData
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.mellavel.toothbrush_O1.widgets.ToastUtils

class ToothSensitiveActivity : NoTitleBarBaseActivity(), View.OnClickListener {
    /**
     * Mode button now selected; it stays disabled as the visual mark and is re-enabled when
     * another mode is chosen.
     */
    private var mTmpView: View? = null
    /**
     * One bitmask per tooth, indexed like the view tags 0..31; bits 1, 2, 4 and 8 choose the tooth
     * image and bit 16 drives the upper and lower overlays.
     */
    private val mToothValues = IntArray(32)
    private var mMode = 1// 当前模式
    /**
     * Insertion order makes the nth id the view of tooth index n; initValues and
     * changeAllToothState turn it into a list and index it that way.
     */
    private val mIdSet: MutableSet<Int> = LinkedHashSet()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_dev_moreset_mingan2)
        findViewById<TextView>(R.id.tooth_item_qzzy).setOnClickListener(this)
        findViewById<TextView>(R.id.tooth_item_yyts).setOnClickListener(this)
        findViewById<TextView>(R.id.tooth_item_mgqy).setOnClickListener(this)
        findViewById<TextView>(R.id.tooth_item_ggzl).setOnClickListener(this)
        findViewById<TextView>(R.id.tooth_item_ytfgqy).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.delete_state).setOnClickListener(this)
        mTmpView = findViewById<TextView>(R.id.tooth_item_qzzy)
        // Disabled first so the selected button matches the starting mode of 1.
        mTmpView!!.isEnabled = false
        // Must run before initValues, which walks mIdSet to draw the loaded values.
        initToothView()
        initValues()
        changeYtUpValue()
        changeYtDownValue()
    }

    private fun initValues() {
        val sn = intent.getStringExtra("flag_sn") ?: ""
        val isWiFi = DeviceUtils.isWiFi(sn)
        // Each WiFi field is passed to setValues with the bit it belongs to, and the resulting
        // per-tooth values are copied in.
        if (isWiFi) {
            val info = SensitiveInfo()
            // Without stored WiFi data the method returns before drawing, leaving all values 0.
            val data = WiFiCommData.getWiFiBrushInfo(sn) ?: return
            val zy_2 = data.zy_2
            val yy_2 = data.YY
            val mg_2 = data.mg_2
            val gg_2 = data.gg_2
            val yt_2 = data.yt_2
            info.setValues(zy_2, 1)
            info.setValues(yy_2, 2)
            info.setValues(mg_2, 4)
            info.setValues(gg_2, 8)
            info.setValues(yt_2, 16)
            val srcPos = info.values
            // Copies srcPos.size entries, so a source longer than 32 throws and a shorter one
            // leaves the rest 0.
            System.arraycopy(srcPos, 0, mToothValues, 0, srcPos.size)
        } else {
            val srcPos = BLeService.minganInfoCache.values
            System.arraycopy(srcPos, 0, mToothValues, 0, srcPos.size)
        }
        val list: List<Int> = ArrayList<Int>(mIdSet)
        for ((index, id) in list.withIndex()) {
            val view = findViewById<ImageView>(id)
            val state = mToothValues[index]
            changeState(state, view, index)
        }
    }

    /**
     * Registers 9 + 10 + 10 + 3 = 32 views with tags 0..31, taking ids as base + offset, so each
     * group's ids must be consecutive in R.
     */
    private fun initToothView() {
        var index = 0
        run {
            var i = 0
            while (i < 9) {
                initView(R.id.tooth_pos_01, i, index)
                i++
                index++
            }
        }
        var i = 0
        while (i < 10) {
            initView(R.id.tooth_pos_10, i, index)
            i++
            index++
        }
        i = 0
        while (i < 10) {
            initView(R.id.tooth_pos_20, i, index)
            i++
            index++
        }
        i = 0
        while (i < 3) {
            initView(R.id.tooth_pos_30, i, index)
            i++
            index++
        }
    }

    /**
     * Tags the view with its tooth index, which onClick reads back; adding to mIdSet fixes its
     * position for later index lookups.
     */
    private fun initView(base: Int, i: Int, index: Int) {
        val id = base + i
        val view = findViewById<View>(id)
        view.tag = index
        mIdSet.add(id)
        view.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        val id = v.id
        when {
            mIdSet.contains(id) -> {
                val iv = v as ImageView
                val index = iv.tag as Int
                changeToothState(iv, index)
                return
            }
        }

        // Mode buttons store their bit and move the disabled mark; delete_state clears the current
        // bit on every tooth.
        when (id) {
            R.id.btn_back -> {
                finish()
                return
            }
            R.id.tooth_item_qzzy -> {
                mMode = 1
                changeModeViewState(v)
                return
            }
            R.id.delete_state -> {
                changeAllToothState()
                return
            }
            R.id.tooth_item_yyts -> {
                mMode = 2
                changeModeViewState(v)
                return
            }
            R.id.tooth_item_mgqy -> {
                mMode = 4
                changeModeViewState(v)
                return
            }
            R.id.tooth_item_ggzl -> {
                mMode = 8
                changeModeViewState(v)
                return
            }
            R.id.tooth_item_ytfgqy -> {
                mMode = 16
                changeModeViewState(v)
                return
            }
        }
    }

    private fun changeModeViewState(v: View) {
        if (mTmpView != null) {
            mTmpView!!.isEnabled = true
        }
        v.isEnabled = false
        mTmpView = v
    }

    /**
     * In mode 16 a tap toggles a whole group, indices 0..7 with 24..31 or else 8..23, and only
     * that group's overlay is refreshed, since tooth images ignore bit 16. Other modes toggle and
     * redraw one tooth. Every path ends by sending all values.
     */
    private fun changeToothState(iv: ImageView, index: Int) {
        if (mMode == 16) {
            if (index in 0..7 || index in 24..31) {
                for (i in 0..7) {
                    changeValue(i)
                }
                for (i in 24..31) {
                    changeValue(i)
                }
                changeYtUpValue()
            } else {
                for (i in 8..23) {
                    changeValue(i)
                }
                changeYtDownValue()
            }
        } else {
            changeValue(index)
            changeState(mToothValues[index], iv, index)
        }

        changeDeviceState()
    }

    /**
     * Clears only the current mode's bit on all 32 teeth, keeping the other bits, then redraws (or
     * refreshes both overlays in mode 16) and sends the result.
     */
    private fun changeAllToothState() {
        if (mMode == 16) {
            for (i in 0..31) {
                resetValue(i)
            }
            changeYtUpValue()
            changeYtDownValue()
        } else {
            val idList = ArrayList(mIdSet)
            for (i in 0..31) {
                resetValue(i)
                val state = mToothValues[i]
                val id = idList[i]
                val iv = findViewById<ImageView>(id)
                changeState(state, iv, i)
            }
        }

        changeDeviceState()
    }

    private fun changeYtUpValue() {
        // Index 0 stands for its whole group, since taps in mode 16 toggle 0..7 and 24..31
        // together; index 8 plays the same role for 8..23 below.
        if ((mToothValues[0] and 16) == 0) {
            findViewById<ImageView>(R.id.tooth_tao_up).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.tooth_tao_up).visibility = View.VISIBLE
        }
    }

    private fun changeYtDownValue() {
        if ((mToothValues[8] and 16) == 0) {
            findViewById<ImageView>(R.id.tooth_tao_down).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.tooth_tao_down).visibility = View.VISIBLE
        }
    }

    /**
     * Flips the mMode bit. Example: value 5 in mode 4 has the bit, so 5 and ~4 and 31 gives 1; in
     * mode 2 it lacks the bit, so 5 or 2 gives 7.
     */
    private fun changeValue(index: Int) {
        val value = mToothValues[index]
        mToothValues[index] = if (value and mMode == 0) value or mMode else value and mMode.inv() and 31
    }

    /**
     * Clears the mMode bit only; value 13 in mode 8 becomes 13 and ~8 and 31 = 5.
     */
    private fun resetValue(index: Int) {
        mToothValues[index] = mToothValues[index] and mMode.inv() and 31
    }

    /**
     * Picks the image for the four low bits, testing combinations with more flags first so the
     * fullest match wins; bit 16 is ignored. Example: state 6 sets yy and mg, giving
     * tooth_yy_mg_01.
     */
    private fun changeState(state: Int, iv: ImageView, index: Int) {
        val zy = state and 1 != 0
        val yy = state and 2 != 0
        val mg = state and 4 != 0
        val gg = state and 8 != 0
        val resId: Int
        resId = when {
            zy and yy and mg and gg -> R.drawable.tooth_zy_yy_mg_gg_01
            zy and yy and mg -> R.drawable.tooth_zy_yy_mg_01
            zy and yy and gg -> R.drawable.tooth_zy_yy_gg_01
            zy and mg and gg -> R.drawable.tooth_zy_mg_gg_01
            yy and mg and gg -> R.drawable.tooth_yy_mg_gg_01
            zy and yy -> R.drawable.tooth_zy_yy_01
            zy and mg -> R.drawable.tooth_zy_mg_01
            zy and gg -> R.drawable.tooth_zy_gg_01
            yy and mg -> R.drawable.tooth_yy_mg_01
            yy and gg -> R.drawable.tooth_yy_gg_01
            mg and gg -> R.drawable.tooth_mg_gg_01
            zy -> R.drawable.tooth_zy_01
            yy -> R.drawable.tooth_yy_01
            mg -> R.drawable.tooth_mg_01
            gg -> R.drawable.tooth_gg_01
            else -> R.drawable.tooth_normal_01
        }
        // Adding index assumes each tooth's drawable id follows the _01 one in order, so tooth 3
        // gets the _01 id + 3.
        iv.setImageResource(resId + index)
    }

    /**
     * Sends all 32 values on every change, showing a progress dialog that each callback dismisses.
     */
    private fun changeDeviceState() {
        val dialog = CProgressDialog(this)
        dialog.setMessage(R.string.setting)
        dialog.showDelay(251)
        val sn = intent.getStringExtra("flag_sn") ?: ""
        val isWiFi = DeviceUtils.isWiFi(sn)
        if (isWiFi) {
            // convertWiFiData yields entries keyed by mode bit; a missing key is sent as an empty
            // string.
            val data = SensitiveInfo.convertWiFiData(mToothValues)
            val presenter = SystemPresenter()
            val oZy = data[1] ?: ""
            val oYy = data[2] ?: ""
            val oMg = data[4] ?: ""
            val oGg = data[8] ?: ""
            val oYt = data[16] ?: ""
            presenter.changeToothData(sn, oZy, oYy, oMg, oGg, oYt, object : ResultCallBack<BaseNetResponseData<CommResult>>() {
                override fun call(respCode: Int, result: BaseNetResponseData<CommResult>?) {
                    dialog.dismiss()
                    if (result != null && result.success) {
                        app.showToast(R.string.settingcomplete)
                    } else {
                        app.showToast(R.string.settingfail)
                    }
                }
            })
        } else {
            val info = SensitiveInfo()
            info.copyValues(mToothValues)
            // The callback runs after the reply or after the 10000 timeout; a successful BLE write
            // closes the dialog without a toast, unlike the WiFi path.
            BLeService.setMinganInfo(info, object : TimeoutRunnable(10000) {
                override fun business() {
                    dialog.dismiss()
                    if (isTimeout) {
                        ToastUtils.show(this@ToothSensitiveActivity, getString(R.string.connect_timeout))
                    } else if (result != true) {
                        ToastUtils.show(this@ToothSensitiveActivity, getString(R.string.settingfail))
                    }
                }
            })
        }
    }
}
