/*
 * Shows the user navigation layout and registers no listeners; its click handler has no body.
 */
package com.mellavel.toothbrush_O1

import android.os.Bundle
import android.view.View

class UserNavChActivity : NoTitleBarBaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_mine_user_nav)

    }

    override fun onClick(v: View?) {
    }

}
