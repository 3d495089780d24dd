// Stand-in for the TapTap SDK's public TapTapSdk (tap-core, not served): init hands over to the
// project's TapTapSdkInner.
package com.taptap.sdk.core

import android.content.Context
import com.taptap.sdk.core.internal.TapTapSdkInner
import com.taptap.sdk.kit.ITapTapOptions

object TapTapSdk {
    @JvmStatic
    fun init(context: Context, sdkOptions: TapTapSdkOptions, vararg options: ITapTapOptions) {
        TapTapSdkInner.initialize(context, sdkOptions, *options)
    }

    @JvmStatic
    fun isInitialized(): Boolean = TapTapSdkInner.isInitialized()
}
