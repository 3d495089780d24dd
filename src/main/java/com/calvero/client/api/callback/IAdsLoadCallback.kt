/*
 * Listener told, per ad unit id, whether an ad loaded or failed.
 */
package com.calvero.client.api.callback

interface IAdsLoadCallback {
    fun onAdsLoaded(adsUnitId: String?)
    fun onAdsLoadFailed(adsUnitId: String?, errorMessage: String?)
}
