/*
 * Web activity that dims the WebView background and exposes HwPlatWebPlugin to page JavaScript
 * under the configured channel name, for itself and any subclass.
 */
package com.calvero.client.website.web.view

import android.os.Bundle
import com.calvero.client.ui.web.PlatWebActivity
import com.calvero.client.website.utils.SdkConfig
import com.calvero.client.website.web.HwPlatWebPlugin

open class BaseWebActivity : PlatWebActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The value is ARGB: alpha 0xaa (170 of 255, about 67%) over black. It is a Long literal,
        // so toInt keeps the same bits as a negative Int.
        webView.setBackgroundColor(0xaa000000.toInt())
        webView.addJavascriptInterface(HwPlatWebPlugin(this), SdkConfig.webChannelName)
    }
}
