/*
 * Declares achievement and challenge calls that report through optional callbacks; the two
 * achievement methods have empty default bodies and may be skipped, while requestChallenge must be
 * implemented.
 */
package com.calvero.client.api

import com.calvero.client.api.callback.RequestChallengeCallback
import com.calvero.client.api.callback.ShowAchivementCallback
import com.calvero.client.api.callback.UpdateAchivementCallback
import com.calvero.client.api.entity.AchivementInfo
import com.calvero.client.api.entity.RequestChallengeInfo

interface ISocial {
    fun showAchievement(callback: ShowAchivementCallback?, itemId: String?) {}

    fun updateAchievement(achivementInfo: AchivementInfo, callback: UpdateAchivementCallback?) {}

    fun requestChallenge(requestChallengeInfo: RequestChallengeInfo, callback: RequestChallengeCallback?)
}
