/*
 * Collects a short message and an optional emoticon, then opens MessagePreviewActivity. It passes
 * the text, the chosen emoticon's drawable id, and the "flag_sn" and "flag_name" extras this
 * screen was started with. A text watcher rewrites the remaining-characters label after every
 * edit. Item clicks from the adapter keep exactly one emoticon marked as selected.
 */
package com.mellavel.toothbrush_O1

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mellavel.toothbrush_O1.adapter.EmotionAdapter
import com.mellavel.toothbrush_O1.adapter.OnItemClickListener
import com.mellavel.toothbrush_O1.pojo.EmotionItem

import views.AutoAdaptiveSizeImageView

class MessageBoardActivity : NoTitleBarBaseActivity(), View.OnClickListener, TextWatcher, OnItemClickListener<EmotionItem> {
    /**
     * Last tapped emoticon; while null, no "flag_idx" extra is sent to the preview.
     */
    private var mEmotionTxt: EmotionItem? = null
    private var mAdapter: EmotionAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_msg_board)

        findViewById<Button>(R.id.generate_msg).setOnClickListener(this)
        findViewById<AutoAdaptiveSizeImageView>(R.id.btn_back).setOnClickListener(this)
        findViewById<EditText>(R.id.msg_input_et).addTextChangedListener(this)
        findViewById<TextView>(R.id.left_character_size).text = resources.getString(R.string.can_input_character_ph, MAX_INPUT_SIZE)

        findViewById<RecyclerView>(R.id.emotion_grid).layoutManager = GridLayoutManager(this, 5)
        mAdapter = EmotionAdapter(this, initGridData(), this)
        // Cell width is screen width minus 80 dp, split over 5 columns: at density 2 and 1080 px
        // wide, 1080 - 160 = 920, so each cell is 184 px with 24 px margins.
        val r = 5
        val p2 = (80 * resources.displayMetrics.density)
        val m = (12 * resources.displayMetrics.density).toInt()
        val remainSpace = resources.displayMetrics.widthPixels - p2
        val w = remainSpace / r
        mAdapter?.setWidth(w.toInt(), m, m)
        findViewById<RecyclerView>(R.id.emotion_grid).adapter = mAdapter

    }

    private fun initGridData(): MutableList<EmotionItem> {
        val list = ArrayList<EmotionItem>(46)
        for (i in 0 until 46) {
            // Item i uses the drawable id i places after tab_1, with labels "[1]" to "[46]".
            list.add(EmotionItem(R.drawable.tab_1+i, "[${i+1}]"))
        }
        return list
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.generate_msg -> {

                val msgText = findViewById<EditText>(R.id.msg_input_et).text.toString()

                // Empty or whitespace-only text shows a toast and nothing is started.
                if(msgText.isBlank()) {
                    app.showToast(R.string.input_message_content)
                    return
                }

                val txt = findViewById<EditText>(R.id.msg_input_et).text.toString()
                val intent = Intent(this, MessagePreviewActivity::class.java)
                intent.putExtra("flag_sn", getIntent().getStringExtra("flag_sn"))
                intent.putExtra("flag_data", txt)
                intent.putExtra("flag_name", getIntent().getStringExtra("flag_name"))
                mEmotionTxt?.let {
                    // Carries the drawable resource id, not the grid position.
                    intent.putExtra("flag_idx", it.resId)
                }

                startActivity(intent)

            }

            R.id.btn_back -> {
                finish()
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
    override fun afterTextChanged(s: Editable?) {
        // Shows MAX_INPUT_SIZE minus the current length: after 7 characters the label gets 13.
        findViewById<TextView>(R.id.left_character_size).text = resources.getString(R.string.can_input_character_ph, (MAX_INPUT_SIZE - findViewById<EditText>(R.id.msg_input_et).length()))
    }

    companion object {
        /**
         * Used both for the initial label and for the remaining count after each edit.
         */
        const val MAX_INPUT_SIZE = 20
    }

    override fun onItemClick(item: EmotionItem, v: View, pos: Int) {
        mEmotionTxt = item
        // Clears every earlier selection before marking the new item, then redraws all cells so
        // only one appears selected.
        mAdapter?.resetSelected()
        item.isSelected = true
        mAdapter?.notifyDataSetChanged()
    }

}
