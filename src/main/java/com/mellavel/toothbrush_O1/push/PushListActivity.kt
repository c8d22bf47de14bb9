/*
 * Lists push messages page by page, marks them read and opens one in PushDetailActivity when
 * tapped. Paging is keyed by a timestamp. The first request uses the current time, and each
 * non-empty page moves mLastTime to the smallest createTime in it, which the next load sends back.
 * mLoading allows only one page request at a time. Read flags change locally only after the server
 * confirms, and PUSH_MSG_STATE_CHANGED is posted after mark-all and again on destroy.
 */
package com.mellavel.toothbrush_O1.push

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mellavel.toothbrush_O1.NoTitleBarBaseActivity
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.adapter.OnItemClickListener
import com.mellavel.toothbrush_O1.adapter.PushListAdapter
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.PushListResult
import com.mellavel.toothbrush_O1.pojo.result.BaseResult
import com.mellavel.toothbrush_O1.presenter.SystemPresenter
import com.mellavel.toothbrush_O1.utils.BusEvent
import com.mellavel.toothbrush_O1.utils.EventBus
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.mellavel.toothbrush_O1.widgets.SpacesItemDecoration

class PushListActivity : NoTitleBarBaseActivity(), View.OnClickListener, OnItemClickListener<PushListResult.PushItem>{
    private var mPresenter : SystemPresenter ?= null
    var mAdapter : PushListAdapter ?= null
    val mHandler = Handler(Looper.getMainLooper())
    var mLastTime = 0L
    private var mLoading = false
    /**
     * Reads mLastTime when it runs, not when it is posted.
     */
    val mLoadMoreAction = Runnable {
        loadPushList(mLastTime)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_push_list)
        // An item passed in the launching intent opens in the detail screen at once and is marked
        // read, while the list still loads underneath.
        val pushItem = intent.getParcelableExtra<PushListResult.PushItem>("flag_data")
        if (pushItem != null){
            launchDetail(pushItem)
            markReadOne(pushItem)
        }
        findViewById<TextView>(R.id.mark_read_all).setOnClickListener(this)
        val manager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        findViewById<RecyclerView>(R.id.rv).layoutManager = manager
        // Spacing of 12 dp converted to pixels; for example, density 3.0 gives 36 px.
        findViewById<RecyclerView>(R.id.rv).addItemDecoration(SpacesItemDecoration((12*resources.displayMetrics.density).toInt()))
        val adapter = PushListAdapter(this, mutableListOf(),this)
        mAdapter = adapter
        findViewById<RecyclerView>(R.id.rv).adapter = adapter
        findViewById<RecyclerView>(R.id.rv).addOnScrollListener(object : RecyclerView.OnScrollListener(){
            private var mState = 0
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                mState = newState
                val lasVisibleItem = manager.findLastVisibleItemPosition()
                // Loads only while the adapter still expects data and the last item is visible. An
                // empty list also matches here, because findLastVisibleItemPosition gives -1 and
                // -1 + 1 equals an itemCount of 0.
                if (adapter.hasMoreData && lasVisibleItem + 1 == adapter.itemCount){
                    if (newState == RecyclerView.SCROLL_STATE_IDLE){
                        //滑到底部需要预读下一页
                        mHandler.removeCallbacks(mLoadMoreAction)
                        mHandler.postDelayed(mLoadMoreAction,500)
                    }
                }
            }
        })
        mPresenter = SystemPresenter()
        mLastTime = System.currentTimeMillis()
        loadPushList(mLastTime)
    }

    private fun loadPushList(time : Long){
        // A call made while a request is pending returns and is not queued, so the caller must
        // trigger it again later.
        if (mLoading) return
        mLoading = true
        val dialog = CProgressDialog(this)
        dialog.setMessage(R.string.setting)
        dialog.showDelay(350)
        mPresenter?.getPushMsgList(time,10,object : ResultCallBack<PushListResult>(){
            override fun call(code: Int, result: PushListResult?) {
                dialog.dismiss()
                // Cleared on both success and failure, so a failed page can be requested again by
                // scrolling.
                mLoading = false
                if (result?.success == true){
                    val list = result.data?: mutableListOf()
                    if (list.isEmpty()){
                        // An empty page stops paging; nothing here sets hasMoreData back to true.
                        mAdapter?.hasMoreData = false
                    }else{
                        //记录上次获取的时间
                        mLastTime = list.minOf {
                            it.createTime?:time
                        }
                    }
                    // The items are appended even when the list is empty; on failure nothing is
                    // appended and the message, or empty text, is shown.
                    mAdapter?.addAll(list)
                }else{
                    app.showToast(result?.message?:"")
                }
            }
        })
    }
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.mark_read_all -> {
                //标记全部已读
                markReadAll()
            }
        }
    }
    /**
     * 标记全部已读
     */
    private fun markReadAll(){
        val dialog = CProgressDialog(this)
        dialog.setMessage(R.string.setting)
        dialog.showDelay(350)
        mPresenter?.markMsgReadAll(object : ResultCallBack<BaseResult>(){
            override fun call(code: Int, result: BaseResult?) {
                dialog.dismiss()
                // Items in the adapter are changed only after the server reports success, and the
                // bus event then carries true.
                if (result?.success == true){
                    //全部已读
                    mAdapter?.list?.forEach {
                        it.reader = true
                    }
                    mAdapter?.notifyDataSetChanged()
                    EventBus.post(EventBus.EventObject(BusEvent.PUSH_MSG_STATE_CHANGED,true))
                }else{
                    app.showToast(result?.message?:"")
                }
            }
        })
    }

    override fun onItemClick(item: PushListResult.PushItem, v: View, pos: Int) {
        launchDetail(item)
        markReadOne(item)
    }

    private fun launchDetail(pushItem : PushListResult.PushItem){
        val intent = Intent(this,PushDetailActivity::class.java)
        intent.putExtra("flag_data",pushItem)
        startActivity(intent)
    }

    private fun markReadOne(item : PushListResult.PushItem){
        // An item without an id is not sent to the server and stays unread locally.
        val id = item.id?: return
        mPresenter?.markMsgReadOne(id, object : ResultCallBack<BaseResult>(){
            override fun call(code: Int, result: BaseResult?) {
                if (result?.success == true){
                    item.reader = true
                    // Refreshes the whole list, since the item's position is not available here.
                    mAdapter?.notifyDataSetChanged()
                }
            }
        })
    }

    override fun onDestroy() {
        // Cancels a pending page load so it cannot run after the screen is gone.
        mHandler.removeCallbacks(mLoadMoreAction)
        super.onDestroy()
        //通知消息是否已全部已读
        val alRead = mAdapter?.list?.all { it.reader ?: false }?: false
        EventBus.post(EventBus.EventObject(BusEvent.PUSH_MSG_STATE_CHANGED,alRead))
    }
}
