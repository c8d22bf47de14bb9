/*
 * Shows one push message that arrives as a parcelable under "flag_data", filling in its title,
 * content and formatted creation time.
 */
package com.mellavel.toothbrush_O1.push

import android.os.Bundle
import android.widget.TextView

import com.mellavel.toothbrush_O1.NoTitleBarBaseActivity
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.pojo.PushListResult
import com.mellavel.toothbrush_O1.utils.DateUtils

class PushDetailActivity : NoTitleBarBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_push_detail)
        // If the extra is missing, the activity finishes before any view is filled; a null title,
        // content or time shows as empty text.
        val pushItem = intent.getParcelableExtra<PushListResult.PushItem>("flag_data")?: run {
            finish()
            return
        }
        findViewById<TextView>(R.id.title_tv).text = pushItem.title?:""
        findViewById<TextView>(R.id.content).text = pushItem.content?:""
        findViewById<TextView>(R.id.date).text = pushItem.createTime?.let {
            DateUtils.formatYMDHM(it)
        } ?:""
    }
}
