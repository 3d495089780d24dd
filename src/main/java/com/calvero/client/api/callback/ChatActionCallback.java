/*
 * Listener with two notifications. One carries a nullable ChatActionType with a message. The other
 * carries nullable channel and sub-role strings plus two integer volume values.
 */
package com.calvero.client.api.callback;

import com.calvero.client.api.entity.ChatActionType;

import org.jetbrains.annotations.Nullable;

public interface ChatActionCallback {
    void onChatActionChange(@Nullable ChatActionType type, @Nullable String msg);

    void onRoleVolumeChanged(@Nullable String channel, @Nullable String subRoleId, int recordVolume, int playRecordVolume);
}
