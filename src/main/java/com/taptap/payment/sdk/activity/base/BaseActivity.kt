/*
 * Base activity that wraps the incoming Context through TapSDKManager.wrapperContext before
 * attaching it, and exposes the runtime subclass's simple name as TAG.
 */
package com.taptap.payment.sdk.activity.base

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.taptap.payment.sdk.service.TapSDKManager

open class BaseActivity : AppCompatActivity(){
    protected val TAG: String by lazy { this::class.java.simpleName }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(TapSDKManager.wrapperContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
