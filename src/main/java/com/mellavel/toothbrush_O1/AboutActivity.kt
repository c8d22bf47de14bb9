/*
 * Shows the about screen: fills the version text from the installed package's versionName, sets up
 * the protocol and privacy text through SystemUtils, and passes clicks on the check-version row to
 * AppManager.checkUpdate.
 */
package com.mellavel.toothbrush_O1

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.mellavel.toothbrush_O1.manager.AppManager
import com.mellavel.toothbrush_O1.utils.SystemUtils
import views.AutoAdaptiveRelativeLayout
import views.AutoAdaptiveSizeTextView

class AboutActivity:NoTitleBarBaseActivity(),View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_mine_user_about)
        (findViewById(R.id.btn_checkversion) as AutoAdaptiveRelativeLayout).setOnClickListener(this)
        // The app asks the package manager for its own package with flags 0, so only basic info
        // such as versionName is read.
        var info  = GApplication.application!!.packageManager.getPackageInfo(GApplication.application!!.packageName,0)
        (findViewById(R.id.txt_version) as AutoAdaptiveSizeTextView).setText(getString(R.string.versionfor,info.versionName))
        SystemUtils.launchUserProtocolPrivacy(this,(findViewById(R.id.user_protocol_privacy) as TextView),R.string.about_see_protocol_and_privacy,"")
    }

    override fun onClick(view: View?) {
        if (view?.id == com.mellavel.toothbrush2.R.id.btn_checkversion) {
            AppManager.checkUpdate(this)
        }
    }
}
