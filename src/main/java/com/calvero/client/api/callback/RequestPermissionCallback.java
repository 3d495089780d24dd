/*
 * Single-method listener that receives an integer code and one nullable permissions string.
 */
package com.calvero.client.api.callback;

import org.jetbrains.annotations.Nullable;

public interface RequestPermissionCallback {
    void onRequestPermissionResult(int code, @Nullable String permissions);
}
