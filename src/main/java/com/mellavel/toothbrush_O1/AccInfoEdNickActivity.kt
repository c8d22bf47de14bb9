/*
 * A single-field text editor that is opened for a result. It fills the field from the "data" extra
 * and the hint from the "hint" extra, and limits input with a ByteLimitWatcher set to 30. The
 * confirm button's isClickable always follows whether the trimmed text is non-blank, and
 * refrushBtn redraws the button from that flag. Confirming returns the text under "data" with
 * RESULT_OK.
 */
package com.mellavel.toothbrush_O1

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.mellavel.toothbrush_O1.utils.ByteLimitWatcher
import views.AutoAdaptiveSizeEditText
import views.AutoAdaptiveSizeTextView

class AccInfoEdNickActivity : NoTitleBarBaseActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_mine_acc_info_ed_nick)
        (findViewById(R.id.edt_content) as AutoAdaptiveSizeEditText).setText(intent.getStringExtra("data").toString())
        (findViewById(R.id.txt_hint) as AutoAdaptiveSizeTextView).setText(intent.getStringExtra("hint"))
        // Moves the cursor to the end of the prefilled text so the user can edit from there.
        if ((findViewById(R.id.edt_content) as AutoAdaptiveSizeEditText).text.isNotEmpty()) {
            (findViewById(R.id.edt_content) as AutoAdaptiveSizeEditText).setSelection((findViewById(R.id.edt_content) as AutoAdaptiveSizeEditText).text.length)
        }
        (findViewById(R.id.edt_content) as AutoAdaptiveSizeEditText).addTextChangedListener(object :ByteLimitWatcher(findViewById(R.id.edt_content) as AutoAdaptiveSizeEditText,30){
            override fun afterTextChanged(p0: Editable?) {
                // The base watcher handles the change first, then the button state is worked out
                // from the resulting text.
                super.afterTextChanged(p0)
                //确定按钮的可点状态和颜色随输入内容改变
                (findViewById(R.id.btn_sure) as AutoAdaptiveSizeTextView).isClickable = !p0.toString().trim().isBlank()
                refrushBtn()

            }
        })
        (findViewById(R.id.edt_content) as AutoAdaptiveSizeEditText).setOnEditorActionListener(TextView.OnEditorActionListener { textView, i, keyEvent ->
            if (keyEvent?.keyCode == KeyEvent.KEYCODE_ENTER) {
                // Returning true consumes Enter, so the field does not run its default editor
                // action; when keyEvent is null, false is returned.
                true
            } else {
                false
            }
        })
        (findViewById(R.id.btn_sure) as AutoAdaptiveSizeTextView).setOnClickListener(this)
        (findViewById(R.id.btn_sure) as AutoAdaptiveSizeTextView).isClickable =
            !(findViewById(R.id.edt_content) as AutoAdaptiveSizeEditText).text.trim()
                .isBlank()
        // The text watcher only fires on changes, so the button state for the prefilled text has
        // to be set here once.
        refrushBtn()
    }

    /**
     * The background depends only on isClickable, so this must be called after that flag is
     * updated.
     */
    fun refrushBtn(){
        if ((findViewById(R.id.btn_sure) as AutoAdaptiveSizeTextView).isClickable) {
            (findViewById(R.id.btn_sure) as AutoAdaptiveSizeTextView).setBackgroundResource(R.drawable.bg_login_selector)
        } else {
            (findViewById(R.id.btn_sure) as AutoAdaptiveSizeTextView).setBackgroundResource(R.drawable.bg_button_style2)
        }
    }
    /**
     * This runs only for btn_sure, and only while it is clickable; the returned text is untrimmed.
     */
    override fun onClick(view: View?) {
        var result = Intent()
        result.putExtra("data", (findViewById(R.id.edt_content) as AutoAdaptiveSizeEditText).text.toString())
        setResult(Activity.RESULT_OK, result)
        this.finish()

    }
}
