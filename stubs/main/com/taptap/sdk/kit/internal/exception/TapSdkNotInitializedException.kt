// Stand-in for the TapTap kit's TapSdkNotInitializedException (tap-kit, not served).
package com.taptap.sdk.kit.internal.exception

open class TapSdkNotInitializedException(message: String? = null, cause: Throwable? = null) : TapSdkException(message, cause)
