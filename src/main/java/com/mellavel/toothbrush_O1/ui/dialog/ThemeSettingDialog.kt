/*
 * A bottom sheet shows the theme ids in themeList, starting from the themeType index. Taps move
 * the adapter's selection, submit closes the sheet and reports selectIndex to the stored callback,
 * and cancel closes without reporting.
 */
package com.mellavel.toothbrush_O1.ui.dialog

import android.view.View
import androidx.databinding.DataBindingUtil
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.databinding.DialogPlanckThemeSettingBinding
import com.mellavel.toothbrush_O1.ui.adapter.PlanckThemeAdapter
import com.mellavel.toothbrush_O1.widgets.BottomDialog

class ThemeSettingDialog(private val themeList: List<Int>, private val themeType: Int = 0) : BottomDialog() {

    /**
     * This is lateinit and set in getRootView, which must run before init uses it.
     */
    private lateinit var mBinding: DialogPlanckThemeSettingBinding
    private val mThemeAdapter by lazy { PlanckThemeAdapter() }
    private var mItemClickCallback:((item: Int) -> Unit)? = null

    override fun getRootView(): View {
        mBinding = DataBindingUtil.inflate(layoutInflater,
            R.layout.dialog_planck_theme_setting, null, false)
        return mBinding.root
    }

    override fun init() {
        super.init()

        initView()
        initListener()
    }

    private fun initView() {
        mBinding.apply {
            rvThemeList.adapter = mThemeAdapter
            // The starting index is applied before setList supplies the rows. Omitting themeType
            // gives 0.
            mThemeAdapter.updateSelect(themeType)
            mThemeAdapter.setList(themeList)
        }

    }

    private fun initListener() {
        mBinding.apply {
            tvSubmit.setOnClickListener {
                dismissAllowingStateLoss()
                // Dismissal comes first. The value sent is whatever selectIndex holds after the
                // user's taps, and a null callback means the choice is dropped.
                mItemClickCallback?.invoke(mThemeAdapter.selectIndex)
            }

            tvCancel.setOnClickListener { dismissAllowingStateLoss() }
        }

        // Tapping a row changes only the highlighted index. Nothing leaves the dialog until
        // submit.
        mThemeAdapter.setOnItemClickListener { _, _, position ->
            mThemeAdapter.updateSelect(position)
        }
    }

    fun setOnItemClickListener(callback: (select: Int) -> Unit) {
        // A later call overwrites an earlier callback.
        mItemClickCallback = callback
    }
}
