/*
 * Lists share entries handed over by the launching intent and deletes one through UserPresenter
 * after a confirm dialog: the adapter's delete callback opens the dialog, confirming calls the
 * presenter, and a successful reply removes the row from the adapter. The isDataChanged flag, set
 * only on success, decides whether RESULT_OK is set before the activity closes.
 */
package com.mellavel.toothbrush_O1

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import com.mellavel.toothbrush_O1.adapter.VerticalShareListAdapter
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.ShareSnResp
import com.mellavel.toothbrush_O1.pojo.result.BaseResult
import com.mellavel.toothbrush_O1.presenter.UserPresenter
import com.mellavel.toothbrush_O1.widgets.SpacesItemDecoration
import com.mellavel.toothbrush_O1.widgets.TDialog
import kotlinx.android.synthetic.main.ac_share_list.*

/**
 * 描述：共享列表
 */
class ShareListActivity : NoTitleBarBaseActivity() {

    private val mUserPresenter by lazy { UserPresenter() }
    private var isEdit: Boolean = false
    // Set after any successful delete and never reset here, so the caller gets RESULT_OK whenever
    // at least one entry was removed.
    private var isDataChanged: Boolean = false
    private lateinit var mShareAdapter: VerticalShareListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_share_list)
        initView()
        initAction()
    }

    private fun initView() {
        // The launching intent must carry the list under this key; a missing extra makes the cast
        // throw, because the target type is non-null.
        val shareList = intent.extras?.get("flag_share_data") as ArrayList<ShareSnResp.ShareDetail>
        mShareAdapter =
            VerticalShareListAdapter(
                this,
                shareList
            )

        // Converts 16 dp to pixels for the item spacing; for example, density 3.0 gives 48 px.
        rv_share_list.addItemDecoration(SpacesItemDecoration((16 * resources.displayMetrics.density).toInt()))
        rv_share_list.adapter = mShareAdapter
    }

    private fun initAction() {
        tv_edit.setOnClickListener {
            isEdit = !isEdit
            mShareAdapter.editShareList(isEdit)
            tv_edit.text = if (isEdit) getString(R.string.share_header_btn_finish) else getString(R.string.share_header_btn_edit)
        }

        // 删除
        mShareAdapter.setOnDeleteCallback {
            // A null detail from the adapter is ignored, so no dialog is shown.
            it?.let { shareDetail ->
                showDeleteConfirmDialog(shareDetail)
            }
        }
    }

    private fun showDeleteConfirmDialog(shareDetail: ShareSnResp.ShareDetail) {
        val tCancelDialog = TDialog(this)
        tCancelDialog.setTitle(getString(R.string.share_delete_dialog_title))
        tCancelDialog.setMessage(getString(R.string.share_delete_dialog_msg))
        tCancelDialog.show()
        tCancelDialog.setCanceledOnTouchOutside(false)
        tCancelDialog.setButton(
            getString(R.string.const_label_cancel),
            getString(R.string.const_label_sure)
        )
        tCancelDialog.setOnButtonClick(object : TDialog.OnButtonClick {
            override fun onClick(select: Int) {
                tCancelDialog.dismiss()
                // Only a selection of 1 goes on to delete; any other value just closes the dialog.
                if (select == 1) {
                    deleteShareDetail(shareDetail)
                }
            }
        })
    }

    // 删除按钮点击
    fun deleteShareDetail(shareDetail: ShareSnResp.ShareDetail){
        mUserPresenter.deleteShare(sn,  shareDetail.userid, object :
            ResultCallBack<BaseResult>() {
            override fun call(code: Int, result: BaseResult?) {
                // A result code of "1" counts as success; a null result or any other code falls
                // through to the toast, which uses the server message when present.
                if("1" == result?.code) {
                    isDataChanged = true
                    mShareAdapter.deleteShare(shareDetail)
                } else {
                    app.showToast(result?.message?:getString(R.string.destroy_account_fail))
                }
            }
        })
    }

    /** 通知 sharelist 数据改变 */
    private fun notifyShareListDataChange(){
        if(isDataChanged) {
            setResult(Activity.RESULT_OK)
        }
    }

    override fun finish() {
        // The result has to be set before super.finish so that it is delivered to the caller.
        notifyShareListDataChange()
        super.finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            notifyShareListDataChange()
        }
        return super.onKeyDown(keyCode, event)
    }

}
