/*
 * Callback interface that receives the updated gid, which may be null.
 */
package com.taptap.sdk.gid.internal

import com.taptap.sdk.kit.internal.annotation.TapSdkKeep

@TapSdkKeep
interface IGidDataUpdateCallback {

    fun onGidUpdated(gid: String?)

}
