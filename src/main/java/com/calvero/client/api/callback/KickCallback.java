/*
 * Listener with matching failure and success methods, each given an integer code and a nullable
 * message.
 */
package com.calvero.client.api.callback;

import org.jetbrains.annotations.Nullable;

public interface KickCallback {
    void onFailed(int code, @Nullable String msg);

    void onSuccess(int code, @Nullable String msg);
}
