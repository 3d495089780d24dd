/*
 * Listener with a failure method taking an integer code and message, and a success method taking a
 * nullable list of SkuDetailsInfo.
 */
package com.calvero.client.api.callback;

import com.calvero.client.api.entity.SkuDetailsInfo;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface SkuDetailCallback {
    void onFailed(int code, @Nullable String msg);

    void onSuccess(@Nullable List<SkuDetailsInfo> list);
}
