/*
 * Single-method listener that receives an integer code, a nullable achievements string and a
 * nullable message.
 */
package com.calvero.client.api.callback;

import org.jetbrains.annotations.Nullable;

public interface ShowAchievementCallback {
    void onShowAchievementResult(int code, @Nullable String achievements, @Nullable String message);
}
