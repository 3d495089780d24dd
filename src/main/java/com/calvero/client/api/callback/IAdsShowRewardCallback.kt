/*
 * Reports a rewarded ad's outcome: reward earned with amount, show failure, or close.
 */
package com.calvero.client.api.callback

interface IAdsShowRewardCallback {
    fun onUserEarnedReward(msg: String?, rewardType: String?, amount: Int)
    fun onAdsShowFailed(adsId: String?, errorCode: Int, errorMsg: String?)
    fun onAdsClosed(msg: String?)
}
