// Stand-in for the TapTap kit's TapSdkException (tap-kit, not served).
package com.taptap.sdk.kit.internal.exception

open class TapSdkException(message: String? = null, cause: Throwable? = null) : RuntimeException(message, cause)
