/*
 * Listener whose one method takes an integer code, a nullable method string and an untyped
 * nullable Object parameter.
 */
package com.calvero.client.api.callback;

import org.jetbrains.annotations.Nullable;

public interface GenericCallBack {
    void onGenericCallBack(int code, @Nullable String method, @Nullable Object param);
}
