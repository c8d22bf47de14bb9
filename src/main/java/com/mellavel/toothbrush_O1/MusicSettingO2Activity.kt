/*
 * Lets the user switch music on or off for a WiFi brush and pick one of six music modes, with the
 * serial `sn` taken from the base activity. onCreate sets up the mode list, then copies the switch
 * state, list visibility and saved mode from the cached brush info in WiFiCommData. Each change is
 * sent through SystemPresenter while a progress dialog shows. Only after the server reports
 * success does the code update the cached info and the screen. On failure a toast appears, and the
 * switch is reset to its state before the click.
 */
package com.mellavel.toothbrush_O1

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mellavel.toothbrush_O1.adapter.NameChooseAdapter
import com.mellavel.toothbrush_O1.adapter.OnItemClickListener
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.CommResult
import com.mellavel.toothbrush_O1.pojo.NameItem
import com.mellavel.toothbrush_O1.pojo.result.WiFiBrushInfo
import com.mellavel.toothbrush_O1.presenter.SystemPresenter
import com.mellavel.toothbrush_O1.utils.WiFiCommData
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import views.AutoAdaptiveCheckBox

@Suppress("NAME_SHADOWING")
class MusicSettingO2Activity : NoTitleBarBaseActivity(), OnItemClickListener<NameItem> {

    /**
     * Holds the six mode items; an item's position is the mode number sent to the server.
     */
    private lateinit var mAdapter: NameChooseAdapter;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.ac_main_frg_dev_moreset_mus_o2)

        // The adapter must exist before showSelected runs below, because showSelected reads
        // mAdapter and a lateinit read before assignment throws.
        mAdapter = NameChooseAdapter(this, initListData(), this)
        findViewById<RecyclerView>(R.id.rv).adapter = mAdapter;
        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL).also {
            it.setDrawable(resources.getDrawable(R.drawable.divider))
        })

        // With no cached info, the switch and list keep their layout defaults.
        val data = WiFiCommData.getWiFiBrushInfo(sn)
        if (data != null) {
            findViewById<AutoAdaptiveCheckBox>(R.id.swi_musi).isChecked = data.isMusicEnabled
            toggleListData(data.isMusicEnabled)
            showSelected(data)
        }
        // The box has already toggled, so the negated state is the one before the click
        findViewById<AutoAdaptiveCheckBox>(R.id.swi_musi).setOnClickListener {
            changeEnabled(!findViewById<AutoAdaptiveCheckBox>(R.id.swi_musi).isChecked)
        }
    }

    private fun initListData(): List<NameItem> {
        // The order of these items sets the mode numbers: item0 is sent as mode 0, and item5 as
        // mode 5.
        val list = ArrayList<NameItem>(6)
        list.add(NameItem(getString(R.string.tab_dev_more_s_mus_item0)))
        list.add(NameItem(getString(R.string.tab_dev_more_s_mus_item1)))
        list.add(NameItem(getString(R.string.tab_dev_more_s_mus_item2)))
        list.add(NameItem(getString(R.string.tab_dev_more_s_mus_item3)))
        list.add(NameItem(getString(R.string.tab_dev_more_s_mus_item4)))
        list.add(NameItem(getString(R.string.tab_dev_more_s_mus_item5)))

        return list;
    }

    override fun onItemClick(item: NameItem, v: View, pos: Int) {
        val pd = CProgressDialog(this)
        pd.setMessage(R.string.setting)
        pd.showDelay(350)

        // The serial is captured in a local so the callback sends and updates the same serial the
        // request used.
        val sn = this.sn
        SystemPresenter().setMusicMode(sn, pos, object : ResultCallBack<BaseNetResponseData<CommResult>>() {

            override fun call(result: Int, value: BaseNetResponseData<CommResult>?) {
                // The dialog is dismissed first in the callback, on both success and failure.
                pd.dismiss()
                if (value != null && value.success) {
                    // The selection moves only after the server accepts; on failure the item
                    // selected before stays marked.
                    chooseItem(item)
                    app.showToast(R.string.settingcomplete)
                    val data = WiFiCommData.getWiFiBrushInfo(sn)
                    data?.let {
                        // The cached mode is updated so showSelected can mark it later, for
                        // example after music is switched back on.
                        it.musicMode = pos
                    }
                } else {
                    app.showToast(R.string.settingfail)
                }
            }
        })
    }

    // enabled is the current state; the request switches it to the opposite one
    private fun changeEnabled(enabled: Boolean) {
        val pd = CProgressDialog(this)
        pd.setMessage(R.string.setting)
        pd.showDelay(350)

        val sn = this.sn
        // Example: music is off, the user taps, the box now shows checked, changeEnabled(false) is
        // called, and true is sent.
        SystemPresenter().setMusicEnabled(sn, !enabled, object : ResultCallBack<BaseNetResponseData<CommResult>>() {

            override fun call(result: Int, value: BaseNetResponseData<CommResult>?) {
                pd.dismiss()
                if (value != null && value.success) {
                    app.showToast(R.string.settingcomplete)
                    // en is the new state, the opposite of enabled.
                    val en = if (enabled) false else true;

                    val data = WiFiCommData.getWiFiBrushInfo(sn)
                    // musicStatus stores the new state in the cache as 1 for on and 0 for off.
                    data?.let { it.musicStatus = if (en) 1 else 0}
                    toggleListData(en)
                    val data2 = WiFiCommData.getWiFiBrushInfo(this@MusicSettingO2Activity.sn)
                    // When music was just turned on, this marks the saved mode again; when it is
                    // off, showSelected changes nothing.
                    data2?.let { showSelected(it) }
                } else {
                    // The box toggled itself on the click, so it is set back to enabled, the state
                    // before the tap.
                    findViewById<AutoAdaptiveCheckBox>(R.id.swi_musi).isChecked = enabled
                    app.showToast(R.string.settingfail)
                }
            }
        })
    }

    internal fun showSelected(data: WiFiBrushInfo) {
        val adapter = mAdapter
        // A mode outside 0 to 5, such as -1, or music being off, leaves the list untouched. This
        // method only sets one item to selected and never clears the others.
        if (data.isMusicEnabled && data.musicMode >= 0 && data.musicMode < adapter.list.size) {
             adapter.list.get(data.musicMode).selected = true
             adapter.notifyDataSetChanged()
        }
    }

    internal fun toggleListData(show: Boolean) {
        // The mode list is shown only while music is on, and removed from the layout otherwise.
        if (show) {
            findViewById<LinearLayout>(R.id.lay_items).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.lay_items).visibility = View.GONE
        }
    }

    internal fun chooseItem(item: NameItem) {
        // resetSelected is called before the tapped item is marked, and then the whole list is
        // redrawn.
        mAdapter.resetSelected();
        item.selected = true
        mAdapter.notifyDataSetChanged();
    }
}
