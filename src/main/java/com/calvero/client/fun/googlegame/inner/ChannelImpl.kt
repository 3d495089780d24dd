/*
 * Connects the host SDK's channel contract to Google Play Games Services: it initializes the Play
 * Games SDK once, signs players in, and runs achievement and Game Stats requests against the most
 * recent live activity. Lifecycle callbacks keep that activity in a weak reference and trigger
 * authentication checks, whose outcome is cached in volatile state fields. Each player,
 * achievement and Game Stats request goes through withAuthenticated, which re-checks
 * authentication first. Overlapping checks are merged so that one isAuthenticated task runs at a
 * time and every queued callback receives its single result. Results reach callers as status
 * codes, 200 for success and 300 for failure (1100, 1101 and 1200 for login), with JSON payloads
 * carrying a state string.
 */
package com.calvero.client.`fun`.googlegame.inner

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.games.AchievementsClient
import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.PlayGamesSdk
import com.google.android.gms.games.Player
import com.google.android.gms.games.achievement.Achievement
import com.google.android.gms.games.playergameevent.PlayerGameEvent
import com.calvero.client.api.callback.AchievementActionCallback
import com.calvero.client.api.callback.AchievementLoadCallback
import com.calvero.client.api.callback.GenericCallBack
import com.calvero.client.api.callback.ShowAchievementCallback
import com.calvero.client.api.entity.AchievementInfo
import com.calvero.client.inner.SdkChannel
import com.calvero.client.inner.SdkChannelInfo
import app.platform.PlatUtil
import com.calvero.common.utils.NtsLogger
import java.lang.ref.WeakReference
import org.json.JSONArray
import org.json.JSONObject

class ChannelImpl : SdkChannel() {

    /**
     * Weak, so the channel never keeps a destroyed activity alive. It is overwritten by onCreate,
     * onStart, onResume and login, and is read only through activity(), which also rejects
     * finishing or destroyed activities.
     */
    private var activityReference: WeakReference<Activity>? = null
    /**
     * True while one isAuthenticated check is running. It is read and written only under
     * authenticationLock, so later callers join that check instead of starting a second one.
     */
    private var authenticationInFlight = false
    /**
     * Volatile so the unlocked fast-path read in initialize sees a value set on another thread. It
     * becomes true only after PlayGamesSdk.initialize returns without throwing.
     */
    @Volatile
    private var isInitialized = false
    /**
     * Guards SDK initialization, authenticationInFlight and pendingAuthenticationCallbacks, and
     * keeps the state, player ID and display name consistent when completeAuthentication updates
     * them together.
     */
    private val authenticationLock = Any()
    /**
     * Callbacks waiting for the running check. completeAuthentication copies and clears the list
     * under the lock, then invokes each copy with the same Boolean result.
     */
    private val pendingAuthenticationCallbacks = mutableListOf<(Boolean) -> Unit>()
    /**
     * Last state written by completeAuthentication, always one of the STATE_ constants. It starts
     * as unavailable and is also set to unavailable when SDK initialization throws.
     */
    @Volatile
    private var authenticationState = STATE_UNAVAILABLE
    /**
     * Non-empty only after a check that ended authenticated with a player that has an ID. Any
     * other outcome resets it to empty, so a non-empty value implies the authenticated state.
     */
    @Volatile
    private var currentPlayerId = ""
    /**
     * Filled only when currentPlayerId is non-empty, and cleared otherwise.
     */
    @Volatile
    private var currentDisplayName = ""

    override fun getChannelName(): String = CHANNEL_NAME

    override fun onApplicationCreate(context: Context) {
        super.onApplicationCreate(context)
        // Initializing with the application context here lets later activity callbacks take the
        // fast path in initialize.
        initialize(context)
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        activityReference = WeakReference(activity)
        initialize(activity.applicationContext)
        // No result callback is passed, so this check only refreshes the cached state and flushes
        // any callbacks queued by other callers.
        refreshAuthentication(activity, "onCreate")
    }

    override fun onStart(activity: Activity) {
        super.onStart(activity)
        activityReference = WeakReference(activity)
        refreshAuthentication(activity, "onStart") { isAuthenticated ->
            if (isAuthenticated) {
                // Once identity is confirmed, Game Stats is asked to upload any events recorded
                // earlier and not yet sent.
                requestPendingGameStatsUpload(activity)
            }
        }
    }

    override fun onResume(activity: Activity) {
        super.onResume(activity)
        activityReference = WeakReference(activity)
    }

    override fun onDestroy(activity: Activity) {
        super.onDestroy(activity)
        // The reference is dropped only if it still points at the destroyed activity. If activity
        // B has already replaced A, destroying A leaves B in place.
        if (activityReference?.get() === activity) {
            activityReference?.clear()
            activityReference = null
        }
    }

    override fun logout(activity: Activity, extraJson: String?) {
        // No logout action for this channel.
    }

    /**
     * The Play Games login (login type 4): signs the player in, asks for a server auth code when
     * googleServerClientId is configured (sent as the third token), then reports the player as
     * channel info with 200. Not signed in reports cancel 1200, a Play Games failure 1101 and a
     * player that cannot be read 1100.
     */
    override fun login(activity: Activity, param: String?) {
        // Login does not use the cached authentication state. It runs its own sign-in flow and
        // never updates currentPlayerId.
        activityReference = WeakReference(activity)
        initialize(activity.applicationContext)
        // An SDK that failed to initialize is reported as the same platform failure, 1101, as a
        // failed sign-in task.
        if (!isInitialized) {
            mUserCallBack?.onLoginFail(1101, LOGIN_FAILED_PLATFORM, getChannelName())
            return
        }
        val signInClient = PlayGames.getGamesSignInClient(activity)
        signInClient.signIn().addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                NtsLogger.warnWithTag(TAG, "PGS login failed: ${task.exception.platformLogDetails()}")
                mUserCallBack?.onLoginFail(1101, LOGIN_FAILED_PLATFORM, getChannelName())
                return@addOnCompleteListener
            }
            // A sign-in task that succeeds but reports no authenticated player counts as a
            // cancellation, not as a failure.
            if (task.result?.isAuthenticated != true) {
                mUserCallBack?.onLoginCancel(1200, "Login Canceled.")
                return@addOnCompleteListener
            }
            val serverClientId = PlatUtil.getGoogleServerClientId()
            // With no configured server client ID, no auth code is requested and thirdToken stays
            // null.
            if (serverClientId.isEmpty()) {
                loadLoginPlayer(activity, null)
                return@addOnCompleteListener
            }
            // The false argument asks for the server auth code without forcing a refresh token.
            // The code becomes the third token.
            signInClient.requestServerSideAccess(serverClientId, false).addOnCompleteListener { codeTask ->
                if (codeTask.isSuccessful) {
                    loadLoginPlayer(activity, codeTask.result)
                } else {
                    NtsLogger.warnWithTag(TAG, "PGS server access failed: ${codeTask.exception.platformLogDetails()}")
                    mUserCallBack?.onLoginFail(1101, LOGIN_FAILED_PLATFORM, getChannelName())
                }
            }
        }
    }

    /**
     * Reads the signed-in player and reports it as channel info. A failed task and a null player
     * both produce 1100, and a player with no icon gets an empty avatarUrl.
     */
    private fun loadLoginPlayer(activity: Activity, serverAuthCode: String?) {
        PlayGames.getPlayersClient(activity).currentPlayer.addOnCompleteListener { task ->
            val player = if (task.isSuccessful) task.result else null
            if (player == null) {
                mUserCallBack?.onLoginFail(1100, "Login failed", getChannelName())
                return@addOnCompleteListener
            }
            val info = SdkChannelInfo()
            info.thirdToken = serverAuthCode
            info.thirdName = player.displayName
            info.thirdUserId = player.playerId
            info.avatarUrl = player.iconImageUri?.toString() ?: ""
            mUserCallBack?.onLoginChannelInfo(200, SdkChannelInfo.buildJson(info))
        }
    }

    /**
     * The payload state is always authenticated, because withAuthenticated calls this block only
     * after a check that just set currentPlayerId and currentDisplayName.
     */
    override fun getGooglePlayGamesPlayer(callBack: GenericCallBack?) {
        withAuthenticated(callBack) {
            callBack?.onGenericCallBack(
                200,
                null,
                JSONObject()
                    .put("state", STATE_AUTHENTICATED)
                    .put("playerId", currentPlayerId)
                    .put("displayName", currentDisplayName)
                    .toString(),
            )
        }
    }

    override fun loadAchievements(
        callback: AchievementLoadCallback?,
        achievementId: String?,
        forceReload: Boolean,
    ) {
        // Rejects an ID made only of whitespace. Null or empty loads every achievement, so ""
        // loads all, "  " fails with ACHIEVEMENT_ID_INVALID, and " ach_1 " is trimmed and filtered
        // as "ach_1".
        if (achievementId != null && achievementId.isNotEmpty() && achievementId.isBlank()) {
            notifyAchievementLoadFailure(callback, "ACHIEVEMENT_ID_INVALID")
            return
        }
        val targetId = achievementId?.trim()?.takeIf(String::isNotEmpty)
        withAuthenticated(
            onUnavailable = { _, reason -> notifyAchievementLoadFailure(callback, reason) },
            onAuthenticated = { activity ->
                loadAchievements(
                    client = PlayGames.getAchievementsClient(activity),
                    callback = callback,
                    achievementId = targetId,
                    forceReload = forceReload,
                )
            },
        )
    }

    /**
     * Every failure returns 300 with a JSON payload. When authentication is unavailable, the state
     * is the cached authentication state or unavailable, together with the reason string.
     */
    override fun showAchievements(callback: ShowAchievementCallback?) {
        withAuthenticated(
            onUnavailable = { state, reason ->
                callback?.onShowAchievementResult(
                    300,
                    reason,
                    JSONObject().put("state", state).put("reason", reason).toString(),
                )
            },
            onAuthenticated = { activity ->
                PlayGames.getAchievementsClient(activity).achievementsIntent
                    .addOnCompleteListener { task ->
                        val intent = if (task.isSuccessful) task.result else null
                        // A failed intent task yields the exception message, or
                        // GG_OPERATION_FAILED when there is none. The payload carries
                        // platform_failed plus platformCode when the exception is an ApiException.
                        if (intent == null) {
                            callback?.onShowAchievementResult(
                                300,
                                task.exception.platformReason(),
                                task.exception.platformFailure(STATE_PLATFORM_FAILED).toString(),
                            )
                            return@addOnCompleteListener
                        }
                        // Launch failures thrown here, for example when no activity can handle the
                        // intent, are caught and reported as 300 rather than escaping the
                        // listener.
                        try {
                            @Suppress("DEPRECATION")
                            activity.startActivityForResult(intent, REQUEST_ACHIEVEMENTS)
                        } catch (e: Exception) {
                            NtsLogger.errorWithTagAndThrowable(TAG, "showAchievements", e)
                            callback?.onShowAchievementResult(
                                300,
                                e.platformReason(),
                                e.platformFailure(STATE_PLATFORM_FAILED).toString(),
                            )
                            return@addOnCompleteListener
                        }
                        // 200 means the achievements screen was launched. It is sent immediately
                        // and does not wait for the player to close the screen.
                        callback?.onShowAchievementResult(
                            200,
                            "Success.",
                            JSONObject().put("state", STATE_PRESENTED).toString(),
                        )
                    }
            },
        )
    }

    /**
     * Unlock and reveal pass no result data, so their success callback carries null as its third
     * argument.
     */
    override fun unlockAchievement(
        achievementId: String,
        callback: AchievementActionCallback?,
    ) {
        withAchievementClient(achievementId, callback) { client ->
            client.unlockImmediate(achievementId).addOnCompleteListener { task ->
                callback.notifyAchievementAction(task.isSuccessful, task.exception)
            }
        }
    }

    override fun incrementAchievement(
        achievementId: String,
        stepsToIncrement: Int,
        callback: AchievementActionCallback?,
    ) {
        // A step count of zero or less fails before any authentication check:
        // incrementAchievement(id, 0, cb) reports 300 with STEPS_MUST_BE_POSITIVE.
        if (stepsToIncrement <= 0) {
            notifyAchievementActionFailure(callback, "STEPS_MUST_BE_POSITIVE")
            return
        }
        // On success, the task's Boolean result is sent back as the text "true" or "false". On
        // failure, the data is null.
        withAchievementClient(achievementId, callback) { client ->
            client.incrementImmediate(achievementId, stepsToIncrement)
                .addOnCompleteListener { task ->
                    callback.notifyAchievementAction(
                        task.isSuccessful,
                        task.exception,
                        if (task.isSuccessful) task.result else null,
                    )
                }
        }
    }

    override fun setAchievementSteps(
        achievementId: String,
        steps: Int,
        callback: AchievementActionCallback?,
    ) {
        // The same positive-steps rule as incrementAchievement applies here, checked before
        // authentication.
        if (steps <= 0) {
            notifyAchievementActionFailure(callback, "STEPS_MUST_BE_POSITIVE")
            return
        }
        withAchievementClient(achievementId, callback) { client ->
            client.setStepsImmediate(achievementId, steps).addOnCompleteListener { task ->
                callback.notifyAchievementAction(
                    task.isSuccessful,
                    task.exception,
                    if (task.isSuccessful) task.result else null,
                )
            }
        }
    }

    override fun revealAchievement(
        achievementId: String,
        callback: AchievementActionCallback?,
    ) {
        withAchievementClient(achievementId, callback) { client ->
            client.revealImmediate(achievementId).addOnCompleteListener { task ->
                callback.notifyAchievementAction(task.isSuccessful, task.exception)
            }
        }
    }

    override fun reportGooglePlayGamesEvent(
        eventName: String,
        propertiesJson: String?,
        callback: GenericCallBack?,
    ) {
        // The event is built before authentication, so bad input fails without any Play Games
        // call. A JSONException from malformed properties is not an IllegalArgumentException, so
        // it lands in the second catch as INVALID_EVENT_PROPERTIES.
        val event = try {
            buildGameStatsEvent(eventName, propertiesJson)
        } catch (error: IllegalArgumentException) {
            notifyGenericFailure(
                callback,
                STATE_INVALID_ARGUMENT,
                error.message ?: "INVALID_EVENT_PROPERTIES",
            )
            return
        } catch (e: Exception) {
            notifyGenericFailure(callback, STATE_INVALID_ARGUMENT, "INVALID_EVENT_PROPERTIES")
            return
        }
        // recordEvent and requestEventsUpload are not awaited. 200 with upload_requested is sent
        // as soon as both calls return, not when the upload finishes.
        withAuthenticated(callback) { activity ->
            PlayGames.getGameStatsClient(activity).apply {
                recordEvent(event)
                requestEventsUpload()
            }
            callback?.onGenericCallBack(
                200,
                null,
                JSONObject().put("state", STATE_UPLOAD_REQUESTED).toString(),
            )
        }
    }

    /**
     * Double-checked initialization: the volatile read skips the lock once set, and the second
     * check inside the lock stops two threads from both initializing. After an exception the flag
     * stays false, so the next call tries again.
     */
    private fun initialize(context: Context) {
        if (isInitialized) {
            return
        }
        synchronized(authenticationLock) {
            if (isInitialized) {
                return
            }
            try {
                NtsLogger.infoWithTag(TAG, "PGS SDK initialization started")
                PlayGamesSdk.initialize(context.applicationContext)
                isInitialized = true
                NtsLogger.infoWithTag(TAG, "PGS SDK initialization succeeded")
            } catch (e: Exception) {
                authenticationState = STATE_UNAVAILABLE
                NtsLogger.errorWithTagAndThrowable(TAG, "PGS SDK initialization failed", e)
            }
        }
    }

    /**
     * Adapts GenericCallBack callers by turning any unavailable state and reason into a 300 JSON
     * failure.
     */
    private fun withAuthenticated(
        callback: GenericCallBack?,
        onAuthenticated: (Activity) -> Unit,
    ) {
        withAuthenticated(
            onUnavailable = { state, reason ->
                notifyGenericFailure(callback, state, reason)
            },
            onAuthenticated = onAuthenticated,
        )
    }

    private fun withAuthenticated(
        onUnavailable: (String, String) -> Unit,
        onAuthenticated: (Activity) -> Unit,
    ) {
        // The activity is checked before the check starts and again after it completes, because it
        // may finish while the asynchronous check is running.
        val currentActivity = activity()
        if (currentActivity == null) {
            NtsLogger.warnWithTag(TAG, "PGS operation blocked: activeActivity=false")
            onUnavailable(STATE_UNAVAILABLE, "ACTIVE_ACTIVITY_REQUIRED")
            return
        }
        // A fresh authentication check runs on every request rather than trusting the cached
        // state, so sign-outs that happen between requests are seen.
        refreshAuthentication(currentActivity, "apiRequest") { isAuthenticated ->
            val activityForRequest = activity()
            when {
                !isAuthenticated -> {
                    NtsLogger.warnWithTag(
                        TAG,
                        "PGS operation blocked: authenticationState=$authenticationState",
                    )
                    onUnavailable(authenticationState, "PGS_NOT_AUTHENTICATED")
                }
                activityForRequest == null -> {
                    NtsLogger.warnWithTag(
                        TAG,
                        "PGS operation blocked after authentication: activeActivity=false",
                    )
                    onUnavailable(STATE_UNAVAILABLE, "ACTIVE_ACTIVITY_REQUIRED")
                }
                else -> {
                    // Only exceptions thrown synchronously by onAuthenticated are caught here and
                    // reported as platform_failed. Failures of tasks it starts are reported by
                    // those tasks' own listeners.
                    try {
                        onAuthenticated(activityForRequest)
                    } catch (e: Exception) {
                        NtsLogger.errorWithTagAndThrowable(TAG, "withAuthenticated", e)
                        onUnavailable(STATE_PLATFORM_FAILED, e.platformReason())
                    }
                }
            }
        }
    }

    /**
     * Starts, or joins, one authentication check and reports its Boolean result through
     * completeAuthentication. An uninitialized SDK answers false at once without queuing the
     * callback and leaves the cached state unchanged.
     */
    private fun refreshAuthentication(
        activity: Activity,
        trigger: String,
        onAuthenticationResult: ((Boolean) -> Unit)? = null,
    ) {
        initialize(activity.applicationContext)
        if (!isInitialized) {
            NtsLogger.warnWithTag(TAG, "PGS authentication skipped: trigger=$trigger, sdkInitialized=false")
            onAuthenticationResult?.invoke(false)
            return
        }
        synchronized(authenticationLock) {
            // The callback is queued before the in-flight test, so a joining caller still gets the
            // running check's result. For example, if onStart and a request arrive together, the
            // second caller only queues, and one task answers both.
            onAuthenticationResult?.let(pendingAuthenticationCallbacks::add)
            val pendingCallbackCount = pendingAuthenticationCallbacks.size
            if (authenticationInFlight) {
                NtsLogger.infoWithTag(
                    TAG,
                    "PGS authentication joined in-flight check: trigger=$trigger, pendingCallbacks=$pendingCallbackCount",
                )
                return
            }
            authenticationInFlight = true
            NtsLogger.infoWithTag(
                TAG,
                "PGS authentication check started: trigger=$trigger, previousState=$authenticationState, pendingCallbacks=$pendingCallbackCount",
            )
        }
        // Only the caller that set authenticationInFlight reaches this point. Every branch below
        // ends in completeAuthentication, which clears the flag, so no queued callback is left
        // waiting.
        try {
            PlayGames.getGamesSignInClient(activity).isAuthenticated()
                .addOnCompleteListener { task ->
                    val result = if (task.isSuccessful) task.result else null
                    val isAuthenticated = task.isSuccessful && result?.isAuthenticated == true
                    if (!isAuthenticated) {
                        NtsLogger.warnWithTag(
                            TAG,
                            "PGS authentication check completed without identity: " +
                                "trigger=$trigger, taskSuccessful=${task.isSuccessful}, " +
                                "isAuthenticated=${result?.isAuthenticated}, " +
                                task.exception.platformLogDetails(),
                        )
                        // A successful task without an authenticated result maps to
                        // not_authenticated. A failed task maps to failed.
                        completeAuthentication(
                            if (task.isSuccessful) STATE_NOT_AUTHENTICATED else STATE_FAILED,
                            null,
                        )
                        return@addOnCompleteListener
                    }
                    NtsLogger.infoWithTag(
                        TAG,
                        "PGS authentication confirmed; loading current player: trigger=$trigger",
                    )
                    try {
                        // The identity is loaded as a second step, because isAuthenticated alone
                        // carries no player ID for currentPlayerId.
                        PlayGames.getPlayersClient(activity).currentPlayer
                            .addOnCompleteListener { playerTask ->
                                val player = if (playerTask.isSuccessful) playerTask.result else null
                                if (player == null) {
                                    NtsLogger.warnWithTag(
                                        TAG,
                                        "PGS current player load failed: trigger=$trigger, " +
                                            "taskSuccessful=${playerTask.isSuccessful}, " +
                                            "resultAvailable=false, ${playerTask.exception.platformLogDetails()}",
                                    )
                                    completeAuthentication(STATE_FAILED, null)
                                    return@addOnCompleteListener
                                }
                                NtsLogger.infoAll(
                                    TAG,
                                    "PGS current player loaded: trigger=$trigger",
                                    "displayName=${player.displayName}",
                                )
                                completeAuthentication(STATE_AUTHENTICATED, player)
                            }
                    } catch (e: Exception) {
                        NtsLogger.errorWithTagAndThrowable(
                            TAG,
                            "PGS current player request failed: trigger=$trigger",
                            e,
                        )
                        completeAuthentication(STATE_FAILED, null)
                    }
                }
        } catch (e: Exception) {
            NtsLogger.errorWithTagAndThrowable(TAG, "PGS authentication request failed: trigger=$trigger", e)
            // A synchronous throw, for example from getGamesSignInClient, still goes through
            // completeAuthentication so that the in-flight flag is cleared and queued callbacks
            // are answered.
            completeAuthentication(STATE_UNAVAILABLE, null)
        }
    }

    /**
     * Publishes the outcome of one check and answers everyone waiting on it. The Boolean passed on
     * is true only for the authenticated state with a non-empty player ID.
     */
    private fun completeAuthentication(state: String, player: Player?) {
        val callbacks: List<(Boolean) -> Unit>
        val previousState: String
        val isAuthenticated: Boolean
        synchronized(authenticationLock) {
            previousState = authenticationState
            // An authenticated state with a null player, or a player without an ID, stores an
            // empty ID. In that case callbacks receive false even though authenticationState reads
            // authenticated.
            val playerId = if (state == STATE_AUTHENTICATED) player?.playerId.orEmpty() else ""
            authenticationState = state
            currentPlayerId = playerId
            currentDisplayName = if (playerId.isNotEmpty()) {
                player?.displayName.orEmpty()
            } else {
                ""
            }
            authenticationInFlight = false
            // The queue is copied and cleared under the lock, so callbacks added after this point
            // wait for the next check instead of being lost or answered twice.
            callbacks = pendingAuthenticationCallbacks.toList()
            pendingAuthenticationCallbacks.clear()
            isAuthenticated = state == STATE_AUTHENTICATED && playerId.isNotEmpty()
        }
        NtsLogger.infoWithTag(
            TAG,
            "PGS authentication state updated: previousState=$previousState, " +
                "state=$state, identityAvailable=$isAuthenticated, " +
                "pendingCallbacks=${callbacks.size}",
        )
        // Callbacks run outside the lock, and a throw from one is logged without stopping the
        // rest. A callback that starts a new check finds authenticationInFlight already false.
        callbacks.forEach { callback ->
            try {
                callback(isAuthenticated)
            } catch (e: Exception) {
                NtsLogger.errorWithTagAndThrowable(TAG, "completeAuthentication", e)
            }
        }
    }

    /**
     * Returns null when nothing is held, the activity was collected, or it is finishing or
     * destroyed, so requests never run against a dying activity.
     */
    private fun activity(): Activity? {
        return activityReference?.get()
            ?.takeIf { !it.isFinishing && !it.isDestroyed }
    }

    private fun requestPendingGameStatsUpload(activity: Activity) {
        try {
            PlayGames.getGameStatsClient(activity).requestEventsUpload()
        } catch (e: Exception) {
            NtsLogger.warnWithTag(TAG, "PGS Game Stats pending upload request failed: ${e.platformReason()}")
        }
    }

    /**
     * Names and property keys must match GAME_STATS_NAME_PATTERN, that is 1 to 50 letters, digits
     * or underscores. A null or blank properties string means no properties.
     */
    private fun buildGameStatsEvent(
        eventName: String,
        propertiesJson: String?,
    ): PlayerGameEvent {
        if (!GAME_STATS_NAME_PATTERN.matches(eventName)) {
            NtsLogger.errorWithTag(TAG, "EVENT_NAME_INVALID")
            return PlayerGameEvent.Builder("EVENT_NAME_INVALID").build()
        }
        val properties: JSONObject = if(propertiesJson.isNullOrBlank()) JSONObject() else JSONObject(propertiesJson)
        if (properties.length() > MAX_GAME_STATS_PROPERTIES) {
            NtsLogger.errorWithTag(TAG, "TOO_MANY_EVENT_PROPERTIES")
            return PlayerGameEvent.Builder("TOO_MANY_EVENT_PROPERTIES").build()
        }

        val builder = PlayerGameEvent.Builder(eventName)
        val keys = properties.keys()
        // Keys that fail the pattern are logged and skipped. The remaining keys keep the iteration
        // order of the JSONObject.
        while (keys.hasNext()) {
            val name = keys.next()
            if (!GAME_STATS_NAME_PATTERN.matches(name)) {
                NtsLogger.errorWithTag(TAG, "EVENT_NAME_INVALID")
                continue
            }
            // Integral JSON numbers become Long and Float or Double become Double. Arrays, nested
            // objects and JSONObject.NULL are logged and dropped. For example,
            // {"level":3,"score":1.5,"tags":[1]} yields level=3L and score=1.5, and tags is
            // dropped.
            when (val value = properties.get(name)) {
                is Boolean -> builder.addProperty(name, value)
                is Byte, is Short, is Int, is Long ->
                    builder.addProperty(name, (value as Number).toLong())
                is Float, is Double ->
                    builder.addProperty(name, (value as Number).toDouble())
                is String -> builder.addProperty(name, value)
                else -> NtsLogger.errorWithTag(TAG, "EVENT_PROPERTY_INVALID")
            }
        }

        if (eventName == EVENT_PROGRESS_UPDATE) {
            val progress = properties.opt(PROPERTY_CURRENT_PROGRESS)
            if (progress !is Byte && progress !is Short &&
                progress !is Int && progress !is Long &&
                progress !is String
            ) {
                NtsLogger.errorWithTag(TAG, "CURRENT_PROGRESS_REQUIRED")
            }
        }
        return builder.build()
    }

    /**
     * Shared by the achievement actions: a blank ID fails with ACHIEVEMENT_ID_REQUIRED before
     * authentication. Otherwise the block runs with a client bound to the activity chosen by
     * withAuthenticated, and both failure paths report only the reason.
     */
    private fun withAchievementClient(
        achievementId: String,
        callback: AchievementActionCallback?,
        block: (AchievementsClient) -> Unit,
    ) {
        if (achievementId.isBlank()) {
            notifyAchievementActionFailure(callback, "ACHIEVEMENT_ID_REQUIRED")
            return
        }
        withAuthenticated(
            onUnavailable = { _, reason -> notifyAchievementActionFailure(callback, reason) },
            onAuthenticated = { PlayGames.getAchievementsClient(it).apply(block) },
        )
    }

    /**
     * Loads every achievement and keeps only the requested ID when one is given, using an exact
     * match. An ID with no match yields 200 with an empty JSON array.
     */
    private fun loadAchievements(
        client: AchievementsClient,
        callback: AchievementLoadCallback?,
        achievementId: String?,
        forceReload: Boolean,
    ) {
        client.load(forceReload).addOnCompleteListener { task ->
            val data = if (task.isSuccessful) task.result else null
            if (data == null) {
                notifyAchievementLoadFailure(callback, task.exception.platformReason())
                return@addOnCompleteListener
            }
            // The buffer is released in finally on both the success and the exception path.
            val buffer = data.get()
            val result = mutableListOf<AchievementInfo>()
            try {
                if (buffer != null) {
                    for (index in 0 until buffer.count) {
                        val item = buffer.get(index)
                        if (achievementId != null && item.achievementId != achievementId) {
                            continue
                        }
                        // Steps are read only for incremental achievements. For other types they
                        // stay null and appear as 0 in the JSON.
                        val isIncremental = item.type == Achievement.TYPE_INCREMENTAL
                        result += AchievementInfo(
                            item.achievementId,
                            item.type,
                            item.state,
                            item.lastUpdatedTimestamp,
                            if (isIncremental) item.currentSteps else null,
                            if (isIncremental) item.totalSteps else null,
                        )
                    }
                }
            } catch (e: Exception) {
                notifyAchievementLoadFailure(callback, e.platformReason())
                return@addOnCompleteListener
            } finally {
                buffer?.release()
            }
            NtsLogger.infoWithTag(TAG, "PGS achievements loaded: count=${result.size}")
            callback?.onAchievementsLoaded(
                200,
                "Success.",
                achievementLoadResult(result),
            )
        }
    }

    /**
     * Logs the ApiException status code when present, then returns the message, or
     * GG_OPERATION_FAILED for a null throwable or a null message.
     */
    private fun Throwable?.platformReason(): String {
        val throwable = this
        NtsLogger.errorAll("[PGS]","reason","code = ${(throwable as? ApiException)?.statusCode}",throwable?.message," ${throwable?.cause}")
        return this?.message ?: "GG_OPERATION_FAILED"
    }

    /**
     * For example, an ApiException with status code 7 yields
     * {"state":"platform_failed","platformCode":7}. For other throwables, or null, only the state
     * is present.
     */
    private fun Throwable?.platformFailure(state: String): JSONObject {
        return JSONObject().apply {
            put("state", state)
            (this@platformFailure as? ApiException)?.let { exception ->
                put("platformCode", exception.statusCode)
            }
        }
    }

    /**
     * Log-only summary. A null throwable gives "platformCode=none, exception=none".
     */
    private fun Throwable?.platformLogDetails(): String {
        val platformCode = (this as? ApiException)?.statusCode?.toString() ?: "none"
        val exceptionMessage = this?.message ?: "none"
        return "platformCode=$platformCode, exception=$exceptionMessage"
    }

    /**
     * Declared on a nullable receiver, so listeners can call it without checking the callback.
     * Failure derives its reason from the throwable, and success sends 200 with the optional
     * Boolean as text.
     */
    private fun AchievementActionCallback?.notifyAchievementAction(
        isSuccessful: Boolean,
        throwable: Throwable?,
        isSuccessData: Boolean? = null,
    ) {
        if (!isSuccessful) {
            notifyAchievementActionFailure(this, throwable.platformReason())
            return
        }
        this?.onAchievementActionResult(
            200,
            "Success.",
            isSuccessData?.toString(),
        )
    }

    private fun notifyAchievementActionFailure(
        callback: AchievementActionCallback?,
        reason: String,
    ) {
        callback?.onAchievementActionResult(300, reason, null)
    }

    private fun notifyAchievementLoadFailure(
        callback: AchievementLoadCallback?,
        reason: String,
    ) {
        callback?.onAchievementsLoaded(300, reason, null)
    }

    private fun notifyGenericFailure(
        callback: GenericCallBack?,
        state: String,
        reason: String,
    ) {
        NtsLogger.warnWithTag(TAG, "PGS generic failure: state=$state, reason=$reason")
        callback?.onGenericCallBack(
            300,
            null,
            JSONObject().put("state", state).put("reason", reason).toString(),
        )
    }

    /**
     * Each array entry has the same six keys. Null step counts, which only non-incremental
     * achievements have, are written as 0.
     */
    private fun achievementLoadResult(achievements: List<AchievementInfo>): String {
        val result = JSONArray()
        achievements.forEach { item ->
            result.put(
                JSONObject()
                .put("achievementId", item.achievementId)
                .put("type", item.type)
                .put("state", item.state)
                .put("lastUpdatedTimestamp", item.lastUpdatedTimestamp)
                .put("currentSteps", item.currentSteps ?: 0)
                .put("totalSteps", item.totalSteps ?: 0))
        }
        return result.toString()
    }

    companion object {
        private const val TAG = "[PGS]"
        private const val CHANNEL_NAME = "googlegame"
        private const val LOGIN_FAILED_PLATFORM = "Login failed : Please check the network and Google framework versions."
        /**
         * Request code passed to startActivityForResult when showing the achievements screen.
         */
        private const val REQUEST_ACHIEVEMENTS = 9002

        private const val STATE_AUTHENTICATED = "authenticated"
        private const val STATE_NOT_AUTHENTICATED = "not_authenticated"
        private const val STATE_PRESENTED = "presented"
        private const val STATE_UPLOAD_REQUESTED = "upload_requested"
        private const val STATE_FAILED = "failed"
        private const val STATE_PLATFORM_FAILED = "platform_failed"
        private const val STATE_UNAVAILABLE = "unavailable"
        private const val STATE_INVALID_ARGUMENT = "invalid_argument"
        /**
         * Upper bound on the number of properties in a Game Stats event.
         */
        private const val MAX_GAME_STATS_PROPERTIES = 20
        private const val EVENT_PROGRESS_UPDATE = "progressUpdate"
        private const val PROPERTY_CURRENT_PROGRESS = "currentProgress"
        /**
         * Anchored pattern applied to event names and property keys. "level_1" matches, while
         * "level-1" and a 51-character name do not.
         */
        private val GAME_STATS_NAME_PATTERN = Regex("^[A-Za-z0-9_]{1,50}$")
    }
}
