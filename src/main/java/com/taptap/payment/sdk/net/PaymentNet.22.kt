/*
 * Wraps a payment API client so the inner V2 orders object can query orders, confirm consumption
 * and retry suspend calls. Retry waits between failed attempts with a growing delay, retrying only
 * network errors or one error code the caller picks, and rethrows any other error at once.
 */
package com.taptap.payment.sdk.net

import com.taptap.payment.sdk.exception.ErrorCode
import com.taptap.payment.sdk.exception.PaymentException
import kotlinx.coroutines.delay

/**
 * 支付相关网络请求封装
 */
internal class PaymentNet(
    private val apiClient: PaymentApiClient,
    private val appId: String?,
    private val clientId: String?
) {
    /**
     * V2 订单接口。
     */
    inner class ordersV2 {

        /**
         * 查询订单，携带用户 token。
         */
        suspend fun query(orderId: String, tapToken: String): String =
            apiClient.queryOrder(orderId, tapToken)

        /**
         * 凭证到账确认。
         */
        suspend fun ackConsume(orderId: String, openId: String) {
            apiClient.ackConsume(orderId, openId)
        }

        /**
         * 网络重试工具
         */
        suspend fun <T> retry(
            // 重试次数
            times: Int = 3,
            // 初始延迟
            initialDelay: Long = 1000L,
            // 最大延迟
            maxDelay: Long = 4000L,
            // 递增因子
            factor: Double = 2.0,
            // 错误重试
            retryError: ErrorCode? = null,
            block: suspend () -> T
        ): T? {
            var currentDelay = initialDelay

            // Makes times minus one guarded attempts; with times of 1 or less the loop is skipped
            // and only the final, unguarded attempt runs.
            repeat(times - 1) {
                try {
                    // Because repeat is inline, this returns from retry itself, ending it on the
                    // first success.
                    return block()
                } catch (e: PaymentException) {
                    when {
                        e.code == ErrorCode.NETWORK_ERROR -> {
                            delay(currentDelay)
                            // With the defaults, the waits are 1000 then 2000 ms before the final
                            // call; a further step would reach 4000 ms and stop there.
                            currentDelay = (currentDelay * factor).toLong().coerceAtMost(maxDelay)
                        }

                        // A null retryError never matches, so by default only network errors are
                        // retried.
                        null != retryError && e.code == retryError -> {
                            delay(currentDelay)
                            currentDelay = (currentDelay * factor).toLong().coerceAtMost(maxDelay)

                        }

                        else -> throw e
                    }
                }
            }

            // 最后一次尝试
            return block()
        }
    }

}
