/*
 * Hosts AddDeviceFragment without a fragment transaction: builds it with this activity, uses its
 * onCreateView result as the content view, and forwards onDestroy to it by hand.
 */
package com.mellavel.toothbrush_O1

import android.os.Bundle
import android.view.LayoutInflater
import com.mellavel.toothbrush_O1.fragments.AddDeviceFragment

class AddDeviceActivity : NoTitleBarBaseActivity() {
    private lateinit var mFragment: AddDeviceFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mFragment = AddDeviceFragment(this@AddDeviceActivity)
        setContentView(mFragment.onCreateView(LayoutInflater.from(this), null, savedInstanceState))
    }

    override fun onDestroy() {
        super.onDestroy()
        mFragment.onDestroy()
    }
}
