/*
 * Builds the list of login methods to show on a screen by mapping channel names from
 * ChannelManager onto LoginMethodInfo entries. Each public getter passes one of the companion's
 * screen keys to loadChannels. loadChannels walks the channel list in order and turns each known
 * name into an entry through buildChannel. It drops unknown names and the names excluded for that
 * screen. Each call returns a new mutable list, and the class holds no per-instance state.
 */
package com.calvero.client.website.user.model

import com.calvero.common.utils.NtLog
import login.LoginMethodInfo
import app.support.ChannelManager

/**
 * Login method list configuration of channel library.
 */
class LoginChannelConfig {

    /**
     * Screen keys compared inside loadChannels; they are var and read on each call, so reassigning
     * one changes which getter triggers which exclusion.
     */
    companion object {
        var bind: String = "bind"
        var platAccLogin: String = "platAccLogin"
        var lastLogin: String = "lastLogin"
        var inheritLogin: String = "inheritLogin"
    }


    private fun buildChannel(
        loginType: Int,
        loginMethodName: String,
        iconName: String
    ): LoginMethodInfo {
        val channel = LoginMethodInfo()
        channel.loginType = loginType
        channel.loginMethodName = loginMethodName
        channel.iconName = iconName
        return channel
    }

    /**
     * Gets login channels.
     *
     * @param specialLoginChannel special login channel.
     * @return single category login channels.
     */
    private fun loadChannels(specialLoginChannel: String): MutableList<LoginMethodInfo> {
        // Output order follows this list, and a name that appears twice yields two entries.
        val list = ChannelManager.getFunChannels()
        val supportedChannels: MutableList<LoginMethodInfo> = java.util.ArrayList()
        // With no channels, a warning is logged and an empty list is returned, so callers never
        // get null.
        if (list.isEmpty()) {
            NtLog.warn("allFunChannelName empty.")
            return supportedChannels
        }
        list.forEach { channelName ->
            val channel: LoginMethodInfo?
            when (channelName) {
                "guest" -> {
                    // Guest is left out only for the bind key; for example, getBindChannels has no
                    // guest entry while getLastLoginChannels does.
                    channel = if (specialLoginChannel != bind) {
                        buildChannel(
                            1,
                            "nt_login_guest",
                            "nt_other_login_guest_logo"
                        )
                    } else {
                        null
                    }
                }
                "platAccount" -> {
                    // The platform account entry is hidden only when the key is platAccLogin.
                    channel = if (specialLoginChannel != platAccLogin) {
                        buildChannel(
                            2,
                            "nt_login_nt_account",
                            "nt_login_nt_account"
                        )
                    } else {
                        null
                    }
                }
                "inherit" -> {
                    // Inherit is hidden for both the inheritLogin and bind keys, so
                    // getBindChannels drops both guest and inherit.
                    channel = if (specialLoginChannel != inheritLogin && specialLoginChannel != bind) {
                        buildChannel(
                            100,
                            "nt_login_inherit_account",
                            "nt_login_introduce"
                        )
                    } else {
                        null
                    }
                }
                "google" -> {
                    // The Google, Google game and Facebook entries are never excluded; the two
                    // Google entries share a method name but differ in type code and icon.
                    channel = buildChannel(
                        3,
                        "nt_login_gp",
                        "nt_login_google_signin"
                    )
                }
                "googlegame" -> {
                    channel = buildChannel(
                        4,
                        "nt_login_gp",
                        "nt_other_google_login_logo"
                    )
                }
                "facebook" -> {
                    channel = buildChannel(
                        7,
                        "nt_login_fb",
                        "nt_other_login_facebook_logo"
                    )
                }
                else -> {
                    // Any name without a case here is dropped without a log.
                    channel = null
                }
            }
            if (channel != null) {
                supportedChannels.add(channel)
            }
        }
        return supportedChannels
    }

    /**
     * Get 'platform login' channel list.
     *
     * @return 'platform login' channel list.
     */
    fun getPlatAccLoginChannels(): MutableList<LoginMethodInfo> {
        return loadChannels(platAccLogin)
    }

    /**
     * Get 'bind platform account' channel list.
     *
     * @return 'bind platform account' channel list.
     */
    fun getBindChannels(): MutableList<LoginMethodInfo> {
        return loadChannels(bind)
    }

    /**
     * Get 'inherit login' channel list.
     *
     * @return 'inherit login' channel list.
     */
    fun getInheritLoginChannels(): MutableList<LoginMethodInfo> {
        return loadChannels(inheritLogin)

    }

    /**
     * Get 'last login' channel list.
     *
     * @return 'last login' channel list.
     */
    fun getLastLoginChannels(): MutableList<LoginMethodInfo> {
        // lastLogin matches no exclusion, so every known channel in the list is kept.
        return loadChannels(lastLogin)
    }
}
