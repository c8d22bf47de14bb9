/*
 * Shows a searchable list of regions, keeps one of them marked as selected, and returns it to the
 * caller. The full list is loaded once into mAllData, which stays the source for both filtering
 * and the final answer, while the adapter only holds what is currently displayed. The selection
 * lives on the shared RegionItem objects, so a choice made in a filtered view survives clearing
 * the search. Pressing next hands the first selected item back under the "flag_data" extra with
 * RESULT_OK.
 */
package com.mellavel.toothbrush_O1

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mellavel.toothbrush_O1.adapter.OnItemClickListener
import com.mellavel.toothbrush_O1.adapter.RegionListAdapter
import com.mellavel.toothbrush_O1.pojo.RegionItem
import com.mellavel.toothbrush_O1.utils.AppUtils

class RegionListActivity : NoTitleBarBaseActivity(), View.OnClickListener, OnItemClickListener<RegionItem>, TextWatcher {

    private lateinit var mAdapter: RegionListAdapter
    /**
     * Holds the same item objects as the adapter's initial list, so a selected flag set through
     * either one is seen by both.
     */
    private val mAllData = arrayListOf<RegionItem>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_region_list)

        findViewById<TextView>(R.id.next).setOnClickListener(this)

        val data = AppUtils.loadRegionListData(this)
        mAllData.addAll(data)
        if (data.isNotEmpty()) {
            // Preselects the first region, so next returns it even if the user never taps a row.
            data[0].selected = true
        }
        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mAdapter = RegionListAdapter(this, data, this)
        findViewById<RecyclerView>(R.id.rv).adapter = mAdapter

        findViewById<EditText>(R.id.search).addTextChangedListener(this)
    }

    override fun afterTextChanged(s: Editable?) {
        s?.toString()?.let {
            // Blank text, including text made only of spaces, restores the whole list.
            if (it.isBlank()) {
                mAdapter.removeAll()
                mAdapter.addAll(mAllData)
            } else {
                // Matches case-sensitively on any of the four fields; for example, typing "CN"
                // keeps items whose code contains "CN" but not items that contain only "cn".
                val searchData = mAllData.filter { item ->
                    item.zh.contains(it) || item.en.contains(it) || item.code.contains(it) || item.lang.contains(it)
                }
                mAdapter.removeAll()
                mAdapter.addAll(searchData)
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun onItemClick(item: RegionItem, v: View, pos: Int) {
        // Clears every item, not just the ones on screen, so at most one item stays selected even
        // when an earlier pick is currently filtered out.
        mAllData.forEach { it.selected = false }
        mAdapter.resetSelected()
        item.selected = true

        mAdapter.notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.next -> {
                // Searches mAllData rather than the adapter, so a selection hidden by the current
                // filter is still returned.
                val selectedItem = mAllData.filter { it.selected }
                if (selectedItem.isEmpty()) {
                    // With no selection it finishes without setting a result, which the caller
                    // receives as RESULT_CANCELED.
                    finish()
                } else {
                    val intent = Intent()
                    intent.putExtra("flag_data", selectedItem[0])
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        }
    }


}
