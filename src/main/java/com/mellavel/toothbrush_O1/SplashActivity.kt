/*
 * Shows the user agreement dialog on launch. Cancelling closes the activity with no result set,
 * while confirming clears the first-login flag in shared settings and returns RESULT_OK to the
 * caller.
 */
package com.mellavel.toothbrush_O1

import android.app.Activity
import android.os.Bundle
import com.mellavel.toothbrush_O1.widgets.UserAgreementDialog

class SplashActivity : NoTitleBarBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_splash)
        val accountDialog = UserAgreementDialog(this)
        accountDialog.show()
        accountDialog.setCancelClick{
            finish()
        }
        accountDialog.setConfirmClick{
            app.getCommShared().setFirstLogin(false)
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
