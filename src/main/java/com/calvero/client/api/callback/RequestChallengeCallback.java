/*
 * Single-method listener that receives an integer code with nullable action and message strings.
 */
package com.calvero.client.api.callback;

import org.jetbrains.annotations.Nullable;

public interface RequestChallengeCallback {
    void onRequestChallengeResult(int code, @Nullable String action, @Nullable String message);
}
