/*
 * Lets the user pick one of five modes with buttons, each backed by its own 28-slot Boolean array
 * that is handed to the brush status view. Selecting a button swaps the array passed to the view
 * and highlights that button alone. Tapping an item in the view builds a MinganInfo from all five
 * arrays, logs the first array and closes the progress dialog, all in the same handler.
 */
package com.mellavel.toothbrush_O1

import android.os.Bundle
import android.view.View
import com.mellavel.toothbrush_O1.pojo.MinganInfo
import com.mellavel.toothbrush_O1.utils.Log
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import java.util.Arrays
import kotlinx.android.synthetic.main.ac_main_frg_dev_moreset_mingan.*

class TeechMinganActivity : NoTitleBarBaseActivity() , View.OnClickListener{
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_dev_moreset_mingan)

        btn_zy.setOnClickListener(this)
        btn_yyts.setOnClickListener(this)
        btn_mgqy.setOnClickListener(this)
        btn_ggzlyc.setOnClickListener(this)
        btn_ytfgqy.setOnClickListener(this)

        brushstatusview.setMode(0, mItem1Values)
        brushstatusview.setOnItemClick { item ->
            val dialog = CProgressDialog(this)
            dialog.setMessage(R.string.setting)
            dialog.showDelay(251L)
            val mingan = MinganInfo()
            mingan.setZhuya(mItem1Values)
            mingan.setYyts(mItem2Values)
            mingan.setMgqy(mItem3Values)
            mingan.setGgzl(mItem4Values)
            mingan.setYtfg(mItem5Values)

            // Slots start as null, so an untouched array logs as 28 null entries.
            val des =Arrays.toString(mItem1Values)
            Log.i("des",des)
            dialog.dismiss()
        }
    }

    // Property initializers run at construction, before onCreate, so these arrays exist when
    // onCreate uses them even though they are declared below it.
    private val mItem1Values = arrayOfNulls<Boolean>(28)
    private val mItem2Values = arrayOfNulls<Boolean>(28)
    private val mItem3Values = arrayOfNulls<Boolean>(28)
    private val mItem4Values = arrayOfNulls<Boolean>(28)
    private val mItem5Values = arrayOfNulls<Boolean>(28)

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_zy -> setItem(0)
            R.id.btn_yyts -> setItem(1)
            R.id.btn_mgqy -> setItem(2)
            R.id.btn_ggzlyc -> setItem(3)
            R.id.btn_ytfgqy -> setItem(4)
        }
    }

    private fun getValue(index: Int): Array<Boolean?> {
        return when (index) {
            0 -> mItem1Values
            1 -> mItem2Values
            2 -> mItem3Values
            3 -> mItem4Values
            4 -> mItem5Values
            else -> {
                // Indices outside 0 to 4 get a fresh empty array instead of throwing.
                arrayOfNulls(0)
            }
        }
    }

    private fun setItem(int: Int) {
        brushstatusview.setMode(int,getValue(int))
        // Each button is checked against the index, so for an index from 0 to 4 exactly one gets
        // the dark outline; for example, setItem(2) outlines only btn_mgqy.
        btn_zy.setBackgroundResource(if (int == 0) R.drawable.bg_bound_black_shape else R.drawable.circle_white)
        btn_yyts.setBackgroundResource(if (int == 1) R.drawable.bg_bound_black_shape else R.drawable.circle_white)
        btn_mgqy.setBackgroundResource(if (int == 2) R.drawable.bg_bound_black_shape else R.drawable.circle_white)
        btn_ggzlyc.setBackgroundResource(if (int == 3) R.drawable.bg_bound_black_shape else R.drawable.circle_white)
        btn_ytfgqy.setBackgroundResource(if (int == 4) R.drawable.bg_bound_black_shape else R.drawable.circle_white)
    }
}
