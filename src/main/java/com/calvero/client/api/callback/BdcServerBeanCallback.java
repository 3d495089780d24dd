/*
 * Single-method listener that is handed one nullable country string each time it is invoked.
 */
package com.calvero.client.api.callback;

import org.jetbrains.annotations.Nullable;

public interface BdcServerBeanCallback {
    void onChange(@Nullable String country);
}
