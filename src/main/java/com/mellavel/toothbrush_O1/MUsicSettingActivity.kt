/*
 * Lets the user turn the toothbrush's boot music on or off with a switch and pick one of five
 * tunes. The starting state comes from BLeService.getBrushSettingInfo(). Each change first checks
 * the device with BLeManager, calls showDelay(350) on a progress dialog, and writes the setting
 * through BLeService with a 15-second TimeoutRunnable. That runnable's business() dismisses the
 * dialog, then either shows a timeout toast or updates the screen. The three view lists share one
 * order, so index i in each refers to the same tune.
 */
package com.mellavel.toothbrush_O1

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.mellavel.toothbrush_O1.manager.BLeManager
import com.mellavel.toothbrush_O1.services.BLeService
import com.mellavel.toothbrush_O1.services.presenter.TimeoutRunnable
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.mellavel.toothbrush_O1.widgets.ToastUtils

import kotlinx.android.synthetic.main.ac_main_frg_dev_moreset_mus.*

class MUsicSettingActivity : NoTitleBarBaseActivity(), View.OnClickListener {

    lateinit var items: ArrayList<View>
    lateinit var ckitems: ArrayList<View>
    lateinit var musiitems: ArrayList<View>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_dev_moreset_mus)
        items = arrayListOf(lay_item1,lay_item2,lay_item3,lay_item4,lay_item5)
        ckitems = arrayListOf<View>(ck_item1,ck_item2,ck_item3,ck_item4,ck_item5)
        musiitems = arrayListOf<View>(ic_mus1,ic_mus2,ic_mus3,ic_mus4,ic_mus5)
        swi_musi.setOnCheckedChangeListener { _, isChecked ->
            lay_items.visibility = if(isChecked) View.VISIBLE else View.INVISIBLE
        }
        swi_musi.isChecked = BLeService.getBrushSettingInfo().bootMusicEnable

        lay_items.visibility = if(swi_musi.isChecked()) View.VISIBLE else View.INVISIBLE

        lay_switch.setOnClickListener {
            if(BLeManager.checkBleDeviceNormal(this)) {
                // The switch is not flipped here; the wanted value is applied in the callback only
                // when the setting info reports volid, so a timeout or invalid reply leaves it as
                // it was.
                val checked = !swi_musi.isChecked

                val dialog = CProgressDialog(this@MUsicSettingActivity)
                dialog.setMessage(R.string.setting)
                dialog.showDelay(350)

                BLeService.writeOpenMusicEnable(checked, object : TimeoutRunnable(15 * 1000) {
                    override fun business() {
                        dialog.dismiss()
                        if (isTimeout()) {
                            ToastUtils.show(applicationContext, getString(R.string.connect_timeout))
                        } else {
                            if(BLeService.getBrushSettingInfo().volid){
                                swi_musi.isChecked = checked
                            }else{
                                ToastUtils.show(this@MUsicSettingActivity,R.string.p_conn_brush)
                            }
                        }
                    }
                })
            }
        }
        items.forEachIndexed { index, s ->
            s.setOnClickListener {view->
                if(BLeManager.checkBleDeviceNormal(this)) {
                    // music types on the device are numbered from 1
                    val musicType = index + 1

                    val dialog = CProgressDialog(this@MUsicSettingActivity)
                    dialog.setMessage(R.string.setting)
                    dialog.showDelay(350)

                    BLeService.writeOpenMusicType(musicType, object : TimeoutRunnable(15 * 1000) {
                        override fun business() {
                            dialog.dismiss()
                            if (isTimeout()) {
                                ToastUtils.show(applicationContext, getString(R.string.connect_timeout))
                            } else {
                                selectIndex(index)
                            }
                        }
                    })

                    // Check marks move at once on tap, before the write completes; the music icons
                    // follow only through selectIndex on success, so after a timeout the two can
                    // disagree.
                    ckitems.forEachIndexed { index2, it ->
                        it.visibility = if (view == items[index2]) View.VISIBLE else View.INVISIBLE
                    }
                }
            }
        }
        // bootMusicType counts from 1, so type 3 selects index 2; a type of 0 gives -1 and hides
        // every check mark and icon.
        selectIndex(BLeService.getBrushSettingInfo().bootMusicType-1)
    }
    private fun selectIndex(index0:Int){
        ckitems.forEachIndexed { index, it ->
            it.visibility = if(index==index0) View.VISIBLE else View.INVISIBLE
            // Each music icon copies its check mark's visibility, so only the selected row shows
            // both.
            musiitems[index].visibility =it.visibility
        }
    }

    // Only a tap on txt_buy does anything, opening BuyDeviceActivity.
    override fun onClick(v: View?) {
        if (v!!.id == com.mellavel.toothbrush2.R.id.txt_buy) {
            startActivity(Intent(this, BuyDeviceActivity::class.java))
        }
    }
}
