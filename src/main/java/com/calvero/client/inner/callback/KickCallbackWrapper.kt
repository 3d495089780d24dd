/*
 * Passes kick success and failure results, with their id and message, on to a callback set through
 * setKickCallback.
 */
package com.calvero.client.inner.callback

import com.calvero.client.api.callback.KickCallback

class KickCallbackWrapper : KickCallback {
    /**
     * While null, results are dropped without notice.
     */
    private var mKickCallback: KickCallback? = null

    override fun onSuccess(id: Int, msg: String?) {
        mKickCallback?.onSuccess(id, msg)
    }

    override fun onFailed(id: Int, msg: String?) {
        mKickCallback?.onFailed(id, msg)
    }

    fun setKickCallback(kickCallback: KickCallback?) {
        mKickCallback = kickCallback
    }
}
