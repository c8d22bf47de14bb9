/*
 * Feeds a fixed list of fragments to a ViewPager2, one page per list entry, in list order.
 */
package com.mellavel.toothbrush_O1.ui.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.mellavel.toothbrush_O1.fragments.BaseFragment

/**
 * @describe 首页切换页面
 */
class MainDeviceAdapter(fragment: Fragment, private val mFragmentList: List<BaseFragment>) :
    FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = mFragmentList.size

    /**
     * Returns the instance already held in the list rather than a new fragment.
     */
    override fun createFragment(position: Int): Fragment = mFragmentList[position]
}
