/*
 * Pay page that sets the pay extra to "h5", so HwPlatWebPlugin treats a recharge success as
 * non-center mode. Pressing Back closes it at once.
 */
package com.calvero.client.website.web.view

import android.os.Bundle
import android.view.KeyEvent
import app.pay.PayManager

class H5PayActivity : BaseWebActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PayManager.setPayExtra("h5")
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back finishes the activity and consumes the key; other keys get the default handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }
}
