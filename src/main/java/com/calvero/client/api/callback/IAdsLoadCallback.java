/*
 * Listener with separate failure and success methods, where the code is a nullable string rather
 * than an int.
 */
package com.calvero.client.api.callback;

import org.jetbrains.annotations.Nullable;

public interface IAdsLoadCallback {
    void onAdsLoadFailed(@Nullable String code, @Nullable String msg);

    void onAdsLoaded(@Nullable String code);
}
