/*
 * Single-method listener that receives one nullable path string.
 */
package com.calvero.client.api.callback;

import org.jetbrains.annotations.Nullable;

public interface IScreenShotCallback {
    void onScreenShot(@Nullable String path);
}
