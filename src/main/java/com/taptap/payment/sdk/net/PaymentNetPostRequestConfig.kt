/*
 * Hook for POST request builders; its invoke leaves the builder unchanged.
 */
package com.taptap.payment.sdk.net

import io.ktor.client.request.HttpRequestBuilder

internal object PaymentNetPostRequestConfig : (HttpRequestBuilder) -> Unit {
    override operator fun invoke(requestBuilder: HttpRequestBuilder) {

    }
}
