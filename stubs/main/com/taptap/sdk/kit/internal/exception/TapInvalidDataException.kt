// Stand-in for the TapTap kit's TapInvalidDataException (tap-kit, not served).
package com.taptap.sdk.kit.internal.exception

open class TapInvalidDataException(message: String? = null, cause: Throwable? = null) : TapSdkException(message, cause)
