package com.mellavel.toothbrush_O1.widgets

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mellavel.toothbrush_O1.GApplication
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.adapter.NotifyMessageDialogAdapter
import com.mellavel.toothbrush_O1.adapter.OnItemClickListener
import com.mellavel.toothbrush_O1.pojo.PushListResult
import com.mellavel.toothbrush_O1.presenter.SystemPresenter
import com.mellavel.toothbrush_O1.push.PushDetailActivity
import com.mellavel.toothbrush_O1.push.PushListActivity

/**
 * Popup listing the latest push messages. Tapping a message opens its detail and marks it read;
 * "View all" opens the message list. Closing the popup stores the current time as the message
 * read time, so the same messages do not pop up again.
 */
class NotifyMessageListDialog(context: Context, list: List<PushListResult.PushItem>) :
    Dialog(context, R.style.Theme_Transparent) {

    init {
        setContentView(R.layout.dialog_notify_msg_list)
        // 85% of the screen width, centred.
        val attr = window?.attributes
        attr?.width = (context.resources.displayMetrics.widthPixels * 0.85).toInt()
        window?.attributes = attr

        val rv = findViewById<RecyclerView>(R.id.notify_msg_rv)
        rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rv.adapter = NotifyMessageDialogAdapter(context, list,
            object : OnItemClickListener<PushListResult.PushItem> {
                override fun onItemClick(item: PushListResult.PushItem, v: View, pos: Int) {
                    dismiss()
                    val intent = Intent(context, PushDetailActivity::class.java)
                    intent.putExtra("flag_data", item)
                    context.startActivity(intent)
                    // An item without an id cannot be marked read on the server.
                    val id = item.id ?: return
                    SystemPresenter().markMsgReadOne(id, null)
                    item.reader = true
                }
            })
        findViewById<View>(R.id.notify_msg_close).setOnClickListener { dismiss() }
        findViewById<View>(R.id.notify_msg_more).setOnClickListener {
            dismiss()
            context.startActivity(Intent(context, PushListActivity::class.java))
        }
        setOnDismissListener {
            GApplication.instance().getLocalShared().setMessageReadTime(System.currentTimeMillis())
        }
    }
}
