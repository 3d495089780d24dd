/*
 * Declares the Google Play Games calls that the SDK facade passes on: fetching the player,
 * reporting an event, and showing, changing and loading achievements, each answering through an
 * optional callback. Only the two-argument loadAchievements has a body, and it delegates to the
 * three-argument form.
 */
package com.calvero.client.`fun`.googlegame.inner

import com.calvero.client.api.callback.AchievementActionCallback
import com.calvero.client.api.callback.AchievementLoadCallback
import com.calvero.client.api.callback.GenericCallBack
import com.calvero.client.api.callback.ShowAchievementCallback

/**
 * Google Play Games calls of the SDK facade: player, events and achievements.
 */
interface IGooglePlayGames {
    fun getGooglePlayGamesPlayer(back: GenericCallBack?)

    fun reportGooglePlayGamesEvent(eventName: String, param: String?, back: GenericCallBack?)

    fun showAchievements(back: ShowAchievementCallback?)

    fun incrementAchievement(achievementId: String, count: Int, back: AchievementActionCallback?)

    fun revealAchievement(achievementId: String, back: AchievementActionCallback?)

    fun setAchievementSteps(achievementId: String, step: Int, back: AchievementActionCallback?)

    fun unlockAchievement(achievementId: String, back: AchievementActionCallback?)

    fun loadAchievements(back: AchievementLoadCallback?, param: String?, isMarkReload: Boolean)

    /**
     * Loads without forcing a reload.
     */
    fun loadAchievements(back: AchievementLoadCallback?, param: String?) {
        // Passing false for isMarkReload means an implementation only has to provide the
        // three-argument overload.
        loadAchievements(back, param, false)
    }
}
