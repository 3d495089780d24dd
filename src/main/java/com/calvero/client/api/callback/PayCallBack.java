/*
 * Listener with one method per payment outcome: cancel, fail, others, progress and success. Every
 * method receives the same nullable PayInfo and PayResult pair, so the outcome is told apart by
 * which method runs.
 */
package com.calvero.client.api.callback;

import com.calvero.client.api.entity.PayInfo;
import com.calvero.client.api.entity.PayResult;

import org.jetbrains.annotations.Nullable;

public interface PayCallBack {
    void onPayCancel(@Nullable PayInfo payInfo, @Nullable PayResult payResult);

    void onPayFail(@Nullable PayInfo payInfo, @Nullable PayResult payResult);

    void onPayOthers(@Nullable PayInfo payInfo, @Nullable PayResult payResult);

    void onPayProgress(@Nullable PayInfo payInfo, @Nullable PayResult payResult);

    void onPaySuccess(@Nullable PayInfo payInfo, @Nullable PayResult payResult);
}
