package com.mellavel.toothbrush_O1

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * The launcher: the agreement on a first run, then the region choice while none is stored, then
 * LoginActivity or MainActivity. A step left without agreeing or choosing closes the app.
 */
class LaunchActivity : NoTitleBarBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        next()
    }

    private fun next() {
        when {
            commShared.isFirstLogin() -> startActivityForResult(Intent(this, SplashActivity::class.java), 1)
            app.getRegionItem() == null -> startActivityForResult(Intent(this, RegionSelectedActivity::class.java), 2)
            else -> {
                val target = if (app.isUserLogin()) MainActivity::class.java else LoginActivity::class.java
                startActivity(Intent(this, target))
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) next() else finish()
    }
}
