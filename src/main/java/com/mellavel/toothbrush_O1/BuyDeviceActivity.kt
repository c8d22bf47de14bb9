/*
 * Shows where to buy the device, grouped by sales region, and opens an online shop page for the
 * row the user taps. onCreate makes this activity the click listener for every shop row and for
 * the region chooser. It then fills two parallel lists, the region containers and their display
 * names, in the same order. onClick matches the tapped view against each row. Shop rows pass a
 * fixed address to openBrowerBYUrl, while the chooser opens a wheel dialog whose chosen position
 * decides which region container is shown.
 */
package com.mellavel.toothbrush_O1

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.mellavel.toothbrush_O1.widgets.WheelChooseListDialog

class BuyDeviceActivity : NoTitleBarBaseActivity(), View.OnClickListener {
    /**
     * Region container views, indexed in step with countryList, because the dialog's position is
     * applied to both lists.
     */
    private val itemViewList = ArrayList<View>(6)
    /**
     * Region names offered in the wheel dialog, in the same order as itemViewList.
     */
    private val countryList = ArrayList<String>(6)
    override fun onClick(v: View) {
        // The tapped view is compared by identity against a fresh lookup of each row, so each row
        // maps to exactly one shop address.
        if (v == findViewById<LinearLayout>(R.id.region_china_office)) {
            openBrowerBYUrl("https://store.brand.example/apple-iphone-4-8gb-black-atampt-p0008.html")
        } else if (v == findViewById<LinearLayout>(R.id.region_china_jd)) {
            openBrowerBYUrl("https://mall.jd.com/index-1000375709.html?from=pc")
        } else if (v == findViewById<LinearLayout>(R.id.region_china_tm)) {
            openBrowerBYUrl("https://shop.brand.example/shop/view_shop.htm?spm=a220m")
        } else if (v == findViewById<LinearLayout>(R.id.region_hk_item)) {
            openBrowerBYUrl("https://www.hktvmall.com/hktv/zh/main/brand/s/H9028001")
        } else if (v == findViewById<LinearLayout>(R.id.region_us_item)) {
            openBrowerBYUrl("https://www.amazon.com/stores/brand/page/25D05F50-59BB-4C30-A59F-35B9F8138959?ref_=ast_bln")
        } else if (v == findViewById<LinearLayout>(R.id.region_ge_item)) {
            openBrowerBYUrl("https://www.amazon.de/stores/brand/page/99F3C6A6-DDB5-4BF1-AB97-7BCC3D55A5D6?ref_=ast_bln")
        } else if (v == findViewById<LinearLayout>(R.id.region_jp_item)) {
            openBrowerBYUrl("https://www.amazon.co.jp/stores/brand/page/12D68902-3E2E-48B6-84A3-CE67B82CB7B3?ref_=ast_bln")
        } else if (v == findViewById<LinearLayout>(R.id.region_uk_item)) {
            openBrowerBYUrl("https://www.amazon.co.uk/stores/brand/page/1DED83F6-95A5-4F59-96D7-A5DC58B0C265?ref_=ast_bln")
        } else if (v == findViewById<TextView>(R.id.region_choose)) {
            // The chooser's current text is looked up in countryList; indexOf gives -1 when the
            // text is none of the six names, and that value is what the dialog starts from.
            val index = countryList.indexOf(findViewById<TextView>(R.id.region_choose).text.toString())
            val dialog = WheelChooseListDialog(this, index, countryList)
            // Only the shop list of the chosen region stays visible
            dialog.setOnRegionChooseCallback { position, text ->
                findViewById<TextView>(R.id.region_choose).text = text
                for (view in itemViewList) view.visibility = View.GONE
                // The position follows countryList order, e.g. position 2 shows the third
                // container added in onCreate (region_us).
                itemViewList[position].visibility = View.VISIBLE
            }
            dialog.show()
        }
    }

    /**
     * Sends an implicit view intent for the address, so the system opens it in an app that handles
     * web links.
     */
    fun openBrowerBYUrl(url: String) {
        val intent = Intent()
        intent.action = "android.intent.action.VIEW"
        intent.data = Uri.parse(url)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_device_buy)
        findViewById<View>(R.id.region_china_office).setOnClickListener(this)
        findViewById<View>(R.id.region_china_jd).setOnClickListener(this)
        findViewById<View>(R.id.region_china_tm).setOnClickListener(this)
        findViewById<View>(R.id.region_hk_item).setOnClickListener(this)
        findViewById<View>(R.id.region_us_item).setOnClickListener(this)
        findViewById<View>(R.id.region_ge_item).setOnClickListener(this)
        findViewById<View>(R.id.region_jp_item).setOnClickListener(this)
        findViewById<View>(R.id.region_uk_item).setOnClickListener(this)
        findViewById<View>(R.id.region_choose).setOnClickListener(this)
        // The order of these adds sets the position-to-region mapping and must match the
        // countryList adds below.
        itemViewList.add(findViewById<View>(R.id.region_china))
        itemViewList.add(findViewById<View>(R.id.region_hk))
        itemViewList.add(findViewById<View>(R.id.region_us))
        itemViewList.add(findViewById<View>(R.id.region_ge))
        itemViewList.add(findViewById<View>(R.id.region_jp))
        itemViewList.add(findViewById<View>(R.id.region_uk))
        countryList.add(resources.getString(R.string.region_china))
        countryList.add(resources.getString(R.string.region_hk))
        countryList.add(resources.getString(R.string.region_us))
        countryList.add(resources.getString(R.string.region_ge))
        countryList.add(resources.getString(R.string.region_jp))
        countryList.add(resources.getString(R.string.region_uk))
    }
}
