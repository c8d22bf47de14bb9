/*
 * A bottom sheet lists the given clean modes and passes cleanMode to the adapter as the starting
 * selection. Taps on rows move the selection. Submit dismisses the sheet and then hands the
 * adapter's selectIndex to the registered callback. Cancel only dismisses.
 */
package com.mellavel.toothbrush_O1.ui.dialog

import android.view.View
import androidx.databinding.DataBindingUtil
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.databinding.DialogCleanModeSettingBinding
import com.mellavel.toothbrush_O1.pojo.ModeCleanItem
import com.mellavel.toothbrush_O1.ui.adapter.CleanModelAdapter
import com.mellavel.toothbrush_O1.widgets.BottomDialog

class CleanModeSettingDialog(private val cleanModeList: List<ModeCleanItem>, private val cleanMode: Int = 0) : BottomDialog() {

    /**
     * Only getRootView assigns this, so initView and initListener throw
     * UninitializedPropertyAccessException if they run before it.
     */
    private lateinit var mBinding: DialogCleanModeSettingBinding
    private val mCleanAdapter by lazy { CleanModelAdapter() }
    private var mItemClickCallback:((item: Int) -> Unit)? = null

    override fun getRootView(): View {
        mBinding = DataBindingUtil.inflate(layoutInflater,
            R.layout.dialog_clean_mode_setting, null, false)
        return mBinding.root
    }

    override fun init() {
        super.init()

        initView()
        initListener()
    }

    private fun initView() {
        mBinding.apply {
            rvCleanModeList.adapter = mCleanAdapter
        }
        // The selection index is pushed before the list arrives, and the default cleanMode passes
        // 0.
        mCleanAdapter.updateSelect(cleanMode)
        mCleanAdapter.setList(cleanModeList)
    }

    private fun initListener() {
        mBinding.apply {
            tvSubmit.setOnClickListener {
                dismissAllowingStateLoss()

                // This runs after dismissal and reads selectIndex at click time, so it reflects
                // every tap routed through updateSelect. If no callback is registered, nothing is
                // reported.
                mItemClickCallback?.invoke(mCleanAdapter.selectIndex)
            }

            tvCancel.setOnClickListener { dismissAllowingStateLoss() }
        }

        // Row taps only update the adapter. The caller hears of the choice solely through submit.
        mCleanAdapter.setOnItemClickListener { _, _, position ->
            mCleanAdapter.updateSelect(position)
        }
    }

    fun setOnItemClickListener(callback: (select: Int) -> Unit) {
        // Each call replaces the previous callback.
        mItemClickCallback = callback
    }
}
