/*
 * Lets the user pick a region through RegionListActivity and then confirm it. The chosen item
 * arrives in onActivityResult and is kept in mData, with its lang shown on the choose_region
 * label. The next button refuses to continue until mData is set, then stores the item through app
 * and commShared and finishes with RESULT_OK.
 */
package com.mellavel.toothbrush_O1

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.mellavel.toothbrush_O1.pojo.RegionItem

class RegionSelectedActivity : NoTitleBarBaseActivity(), View.OnClickListener {

    companion object {
        private const val REQUEST_CODE_SELECT_REGION = 1
    }

    /**
     * Null until a region comes back from the list screen; a later pick replaces it, while a
     * cancelled pick leaves the previous value in place.
     */
    private var mData: RegionItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_region_selected)

        findViewById<TextView>(R.id.choose_region).setOnClickListener(this)
        findViewById<TextView>(R.id.next).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.choose_region -> {
                startActivityForResult(Intent(this, RegionListActivity::class.java), REQUEST_CODE_SELECT_REGION)
            }
            R.id.next -> {
                if (mData == null) {
                    app.showToast(R.string.select_region_first)
                } else {
                    app.setRegionItem(mData!!)
                    commShared.setRegionItem(mData!!)
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_SELECT_REGION -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The key must match the extra written by RegionListActivity's next button.
                    val temp = data.getParcelableExtra<RegionItem?>("flag_data")
                    mData = temp
                    if (mData != null) {
                        // The label shows the item's lang field, and it keeps its previous text if
                        // the returned extra is missing.
                        findViewById<TextView>(R.id.choose_region).text = mData!!.lang
                    }
                }
            }
        }
    }

}
