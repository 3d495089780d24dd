/*
 * Listener for chat action changes with a JSON payload and per-role volume levels.
 */
package com.calvero.client.api.callback

import com.calvero.client.api.entity.ChatActionType

interface ChatActionCallback {

    fun onChatActionChange(action: ChatActionType?, json: String?)

    fun onRoleVolumeChanged(channelKey: String?, roleKey: String?, channelId: Int, level: Int)
}
