/*
 * Relays SDK user lifecycle events (init, login, logout, agreement) first to each DataMonitor from
 * SdkLoader and then to a game-supplied UserCallBack. Every handler wraps the monitor loop and the
 * game call in separate try blocks, so an exception from a monitor is logged and the game callback
 * still runs. Inside the loop, one throwing monitor skips the monitors after it. Login success and
 * logout update the shared SessionState fields. An init result that arrives before setUserCallBack
 * is stored and replayed once a callback is set.
 */
package com.calvero.client.inner.callback

import android.util.Base64
import com.calvero.client.api.callback.UserCallBack
import com.calvero.client.inner.DataMonitor
import com.calvero.common.utils.NtLog
import app.platform.SessionState
import org.json.JSONException
import org.json.JSONObject
import sdk.loader.SdkLoader

open class UserCallBackWrapper : UserCallBack {

    private var gameCallback: UserCallBack? = null

    /**
     * Holds at most one init result received while gameCallback was null. A later init event
     * overwrites it, and setUserCallBack clears it after replay.
     */
    private var initResult: PlatSdkInitResult? = null

    private val UNKNOWN_EXCEPTION_MSG = "catch unexpected exception"

    /**
     * Starts true and is set false by onLoginCancel and onLoginFail. Nothing in this class sets it
     * back to true.
     */
    var isLoginTimeCount = true

    private fun getDataMonitors(): List<DataMonitor> {
        return SdkLoader.dataMonitors
    }

    private fun parseAuthInfo(authInfo: String) {
        // Set first so that, if the JSON parse throws, userName holds "null" instead of the
        // previous session's value.
        SessionState.userName = "null"
        try {
            // authInfo is Base64 of a UTF-8 JSON object, and optString yields an empty string for
            // any missing key. Only JSONException is caught here.
            val decode = Base64.decode(authInfo, Base64.NO_WRAP)
            val jo = JSONObject(String(decode, Charsets.UTF_8))
            SessionState.userName = jo.optString("token")
            SessionState.token = jo.optString("uid")
            SessionState.openId = jo.optString("longUid")
        } catch (e: JSONException) {
            NtLog.error("parse authInfo failed.${e.message}")
        }
    }

    fun onAgree() {
        try {
            for (dataMonitor in getDataMonitors()) {
                dataMonitor.onAgree()
            }
        } catch (e: Exception) {
            NtLog.error(UNKNOWN_EXCEPTION_MSG, e)
        }
    }

    /**
     * Forwards straight to the game's onLoginSuccess, skipping parseAuthInfo and the data monitors
     * that onLoginSuccess runs.
     */
    open fun onLoginChannelInfo(code: Int, authInfo: String) {
        try {
            NtLog.info("login success, begin to call game callback")
            gameCallback?.onLoginSuccess(code, authInfo)
        } catch (e: Exception) {
            NtLog.error(UNKNOWN_EXCEPTION_MSG, e)
        }
    }

    override fun onInitFail(code: Int, msg: String, channelCode: String) {
        try {
            for (dataMonitor in getDataMonitors()) {
                dataMonitor.onInitFail(code, msg, channelCode)
            }
        } catch (e: Exception) {
            NtLog.error(UNKNOWN_EXCEPTION_MSG, e)
        }

        try {
            val callback = gameCallback
            if (callback != null) {
                callback.onInitFail(code, msg, channelCode)
            } else {
                NtLog.error("sdk init failed, save init result")
                // Saved for setUserCallBack, which replays it as success only when the code is 200
                // and as fail otherwise.
                initResult = PlatSdkInitResult(code, msg, channelCode)
            }
        } catch (e: Exception) {
            NtLog.error(UNKNOWN_EXCEPTION_MSG, e)
        }
    }

    override fun onInitSuccess(code: Int, msg: String, channelCode: String) {
        try {
            for (dataMonitor in getDataMonitors()) {
                dataMonitor.onInitSuccess(code, msg, channelCode)
            }
        } catch (e: Exception) {
            NtLog.error(UNKNOWN_EXCEPTION_MSG, e)
        }

        try {
            val callback = gameCallback
            if (callback != null) {
                callback.onInitSuccess(code, msg, channelCode)
            } else {
                NtLog.info("sdk init success, save init result")
                initResult = PlatSdkInitResult(code, msg, channelCode)
            }
        } catch (e: Exception) {
            NtLog.error(UNKNOWN_EXCEPTION_MSG, e)
        }
    }

    override fun onLoginCancel(code: Int, msg: String) {
        try {
            for (dataMonitor in getDataMonitors()) {
                dataMonitor.onLoginCancel(code, msg)
            }
        } catch (e: Exception) {
            NtLog.error(UNKNOWN_EXCEPTION_MSG, e)
        }

        try {
            NtLog.info("login canceled, begin to call game callback, code = $code,msg = $msg")
            isLoginTimeCount = false
            gameCallback?.onLoginCancel(code, msg)
        } catch (e: Exception) {
            NtLog.error(UNKNOWN_EXCEPTION_MSG, e)
        }
    }

    override fun onLoginFail(code: Int, msg: String, channelCode: String) {
        try {
            for (dataMonitor in getDataMonitors()) {
                dataMonitor.onLoginFail(code, msg, channelCode)
            }
        } catch (e: Exception) {
            NtLog.error(UNKNOWN_EXCEPTION_MSG, e)
        }

        try {
            NtLog.info("login failed, begin to call game callback, code = $code,msg = $msg,channelCode = $channelCode")
            isLoginTimeCount = false
            gameCallback?.onLoginFail(code, msg, channelCode)
        } catch (e: Exception) {
            NtLog.error(UNKNOWN_EXCEPTION_MSG, e)
        }
    }

    override fun onLoginSuccess(code: Int, authInfo: String) {
        // Parsed before the monitors and the game callback run, so both see the new SessionState
        // values.
        parseAuthInfo(authInfo)
        try {
            for (dataMonitor in getDataMonitors()) {
                dataMonitor.onLoginSuccess(code, authInfo)
            }
        } catch (e: Exception) {
            NtLog.error(UNKNOWN_EXCEPTION_MSG, e)
        }

        try {
            NtLog.info("login success, begin to call game callback")
            gameCallback?.onLoginSuccess(code, authInfo)
        } catch (e: Exception) {
            NtLog.error(UNKNOWN_EXCEPTION_MSG, e)
        }
    }


    override fun onLogoutFinish(code: Int, msg: String) {
        try {
            for (dataMonitor in getDataMonitors()) {
                dataMonitor.onLogoutFinish(code, msg)
            }
        } catch (e: Exception) {
            NtLog.error(UNKNOWN_EXCEPTION_MSG, e)
        }

        try {
            NtLog.info("logout finish, begin to call game callback, code = $code,msg = $msg")
            // Empties all three session fields before the game callback runs, so it sees a
            // signed-out state.
            SessionState.apply {
                userName = ""
                token = ""
                openId = ""
            }

            gameCallback?.onLogoutFinish(code, msg)
        } catch (e: Exception) {
            NtLog.error(UNKNOWN_EXCEPTION_MSG, e)
        }
    }

    // Replays a saved init result to the new callback
    fun setUserCallBack(gameCallback: UserCallBack?) {
        this.gameCallback = gameCallback

        initResult?.let {
            try {
                // For example, onInitSuccess(200, "ok", "c1") with no callback set is stored, and
                // setUserCallBack(cb) then calls cb.onInitSuccess(200, "ok", "c1"). Any other
                // code, such as 500, goes to onInitFail.
                if (it.code == 200) {
                    NtLog.info("sdk init success(at setUserCallBack)")
                    gameCallback?.onInitSuccess(it.code, it.msg, it.channelId)
                } else {
                    NtLog.error("sdk init failed(at setUserCallBack)")
                    gameCallback?.onInitFail(it.code, it.msg, it.channelId)
                }
            } catch (e: Exception) {
                NtLog.error(UNKNOWN_EXCEPTION_MSG, e)
            } finally {
                // Cleared even if the replay throws, so a result is delivered at most once.
                // setUserCallBack(null) also consumes the saved result without delivering it.
                initResult = null
            }
        } ?: run {
            NtLog.info("sdk has not been inited")
        }
    }
}
