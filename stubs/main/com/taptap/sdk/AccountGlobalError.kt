// Stand-in for the TapTap login SDK's AccountGlobalError (tap-login, not served): why a sign-in failed.
package com.taptap.sdk

class AccountGlobalError(message: String?, cause: Throwable? = null) : Exception(message, cause)
