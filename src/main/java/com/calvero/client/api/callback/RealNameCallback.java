/*
 * Single-method listener that is given one nullable result string.
 */
package com.calvero.client.api.callback;

import org.jetbrains.annotations.Nullable;

public interface RealNameCallback {
    void onResult(@Nullable String result);
}
