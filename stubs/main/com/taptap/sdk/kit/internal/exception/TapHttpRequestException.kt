// Stand-in for the TapTap kit's TapHttpRequestException (tap-kit, not served).
package com.taptap.sdk.kit.internal.exception

open class TapHttpRequestException(message: String? = null, cause: Throwable? = null) : TapSdkException(message, cause)
