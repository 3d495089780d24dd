/*
 * Single-method listener that receives an integer result code with nullable action and message
 * strings.
 */
package com.calvero.client.api.callback;

import org.jetbrains.annotations.Nullable;

public interface AchievementActionCallback {
    void onAchievementActionResult(int code, @Nullable String action, @Nullable String message);
}
