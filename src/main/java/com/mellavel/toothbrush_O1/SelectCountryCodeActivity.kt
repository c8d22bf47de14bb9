/*
 * Shows the country code list with the caller's current code moved to the first row, and returns
 * the entry the user taps. The caller passes that code as the int extra "selectCode". The tapped
 * map is wrapped in CountryDatas.CountryCode and sent back under "data" with RESULT_OK.
 */
package com.mellavel.toothbrush_O1

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.mellavel.toothbrush_O1.adapter.SelectCountryCodeAdapter
import com.mellavel.toothbrush_O1.datas.CountryDatas
import views.AutoAdaptiveRecyclerView

class SelectCountryCodeActivity : NoTitleBarBaseActivity() {

    /**
     * Fills the country code list, moving the selected code to the top.
     *
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_select_countrycode)

        // Copies the entries into a new mutable list, so the swap below reorders only this list.
        val datas = mutableListOf<Map<String, Any>>()
        for (map in CountryDatas.json) {
            datas.add(map)
        }

        // Defaults to -1 when the extra is absent; the search then matches only a map whose "code"
        // equals -1.
        val selectCode = intent.getIntExtra("selectCode", -1)
        var selectIndex = -1
        for ((index, map) in datas.withIndex()) {
            // Compares the map's Any value with a boxed Int, so a code stored as another type,
            // such as a String, never matches.
            if (map["code"] == selectCode) {
                selectIndex = index
                break
            }
        }

        // Example: a code found at index 5 swaps entries 0 and 5, which leaves the old first entry
        // at 5; when nothing is found the order stays the same.
        if (selectIndex > -1) {
            val sourceMap = datas[0]
            val targetMap = datas[selectIndex]
            datas[0] = targetMap
            datas[selectIndex] = sourceMap
        }

        // Searching again after the swap yields 0 when the code exists and -1 otherwise.
        selectIndex = -1
        for ((i, map) in datas.withIndex()) {
            if (map["code"] == selectCode) {
                selectIndex = i
                break
            }
        }

        val listAdapter = object : SelectCountryCodeAdapter(this, datas) {
            override fun itemClick(position: Int) {
                // position indexes the swapped list, which is the same list the adapter displays.
                val countryCode = CountryDatas.CountryCode(datas[position])
                val intent = Intent()
                intent.putExtra("data", countryCode)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        findViewById<AutoAdaptiveRecyclerView?>(R.id.recycler).adapter = listAdapter
        listAdapter.selectIndex = selectIndex

        findViewById<AutoAdaptiveRecyclerView?>(R.id.recycler).setHasFixedSize(true)
        findViewById<AutoAdaptiveRecyclerView?>(R.id.recycler).layoutManager = LinearLayoutManager(this)
    }
}
