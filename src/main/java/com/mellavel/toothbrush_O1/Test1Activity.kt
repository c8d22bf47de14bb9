/*
 * Only inflates activity_test1; the service connection field is not assigned in this class, and
 * onDestroy just defers to the superclass.
 */
package com.mellavel.toothbrush_O1

import android.content.ServiceConnection
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class Test1Activity:AppCompatActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test1)

    }
    var mServiceConnection: ServiceConnection? = null

    override fun onDestroy() {
        super.onDestroy()
    }
}
