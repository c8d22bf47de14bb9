/*
 * Shows a screen whose two controls open ScanActivity or BuyDeviceActivity. onCreateView inflates
 * the binding, and init fills in the text and sets the click listeners, so init must run after
 * onCreateView because both helpers read the lateinit binding.
 */
package com.mellavel.toothbrush_O1.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.mellavel.toothbrush_O1.BuyDeviceActivity
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.ScanActivity
import com.mellavel.toothbrush_O1.databinding.FragmentHomeDeviceEmptyBinding
import com.mellavel.toothbrush_O1.fragments.BaseFragment

class MainEmptyFragment : BaseFragment(){
    private lateinit var mBinding: FragmentHomeDeviceEmptyBinding
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is inflated with no parent and is not attached, so the fragment manager
        // attaches the returned root itself.
        mBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_home_device_empty, null, false)
        return mBinding.root
    }

    override fun init() {
        super.init()
        initView()
        initListener()
    }

    private fun initView() {
        // The string resource holds HTML markup, and fromHtml turns it into styled text before it
        // is shown.
        mBinding.tvBuy.text = Html.fromHtml(getString(R.string.tab_dv_add_adddev_buy))
    }

    private fun initListener() {
        // Each tap starts a new activity from the fragment's context, and requireContext throws if
        // the fragment is no longer attached.
        mBinding.llAddDevice.setOnClickListener {
            startActivity(Intent(requireContext(), ScanActivity::class.java))
        }

        mBinding.tvBuy.setOnClickListener {
            startActivity(Intent(requireContext(), BuyDeviceActivity::class.java))
        }
    }
}
