/*
 * Passes each payment outcome on to the game's PayCallBack. It logs the outcome first and catches
 * any Exception the game's handler throws, so the error is logged and does not reach the caller.
 * All five callbacks follow the same pattern. With a null gameCallback they only log.
 */
package com.calvero.client.inner.callback

import com.calvero.client.api.callback.PayCallBack
import com.calvero.client.api.entity.PayInfo
import com.calvero.client.api.entity.PayResult
import com.calvero.client.inner.DataMonitor
import com.calvero.common.utils.NtsLogger

internal class PayCallBackWrapper(
    private val gameCallback: PayCallBack?,
    private val dataMonitors: List<DataMonitor>)
    : PayCallBack {

    companion object {
        /**
         * One shared log message for every exception caught below.
         */
        private const val UNKNOWN_EXCEPTION_MSG = "catch unexpected exception"
    }

    override fun onPayCancel(info: PayInfo?, result: PayResult?) {
        // Only the game's call is guarded, so an Exception from game code is logged and swallowed,
        // while an Error still propagates.
        try {
            NtsLogger.info("pay canceled, begin to call game callback")
            gameCallback?.onPayCancel(info, result)
        } catch (throwable: Exception) {
            NtsLogger.errorWithThrowable(UNKNOWN_EXCEPTION_MSG, throwable)
        }
    }

    override fun onPayFail(info: PayInfo?, result: PayResult?) {
        try {
            NtsLogger.info("pay failed, begin to call game callback")
            gameCallback?.onPayFail(info, result)
        } catch (throwable: Exception) {
            NtsLogger.errorWithThrowable(UNKNOWN_EXCEPTION_MSG, throwable)
        }
    }

    override fun onPayOthers(info: PayInfo?, result: PayResult?) {
        try {
            // This outcome is neither success, failure, cancel nor progress, and it is forwarded
            // unchanged.
            NtsLogger.info("pay result is unkown, begin to call game callback")
            gameCallback?.onPayOthers(info, result)
        } catch (throwable: Exception) {
            NtsLogger.errorWithThrowable(UNKNOWN_EXCEPTION_MSG, throwable)
        }
    }

    override fun onPayProgress(info: PayInfo?, result: PayResult?) {
        try {
            NtsLogger.info("pay is progressing, begin to call game callback")
            gameCallback?.onPayProgress(info, result)
        } catch (throwable: Exception) {
            NtsLogger.errorWithThrowable(UNKNOWN_EXCEPTION_MSG, throwable)
        }
    }

    override fun onPaySuccess(info: PayInfo?, result: PayResult?) {
        try {
            NtsLogger.info("pay success, begin to call game callback")
            gameCallback?.onPaySuccess(info, result)
        } catch (throwable: Exception) {
            NtsLogger.errorWithThrowable(UNKNOWN_EXCEPTION_MSG, throwable)
        }
    }
}
