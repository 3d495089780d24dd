/*
 * Listener for three outcomes, each keyed by a nullable string code: closed, show failure with an
 * int error code and message, and reward with a type and an integer amount.
 */
package com.calvero.client.api.callback;

import org.jetbrains.annotations.Nullable;

public interface IAdsShowRewardCallback {
    void onAdsClosed(@Nullable String code);

    void onAdsShowFailed(@Nullable String code, int errorCode, @Nullable String errorMsg);

    void onUserEarnedReward(@Nullable String code, @Nullable String type, int amount);
}
