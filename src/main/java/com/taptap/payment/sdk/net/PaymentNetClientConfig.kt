/*
 * Sets up the payment Ktor client when invoked with its config builder: a connect timeout, a
 * default base URL, lenient JSON, and a per-request hook that adds identity and auth headers. The
 * hook runs on each request, so header values follow the SDK manager's current state.
 */
package com.taptap.payment.sdk.net

import app.platform.ApiUrlConfig
import com.taptap.payment.sdk.net.bean.METHOD
import com.taptap.payment.sdk.service.TapSDKManager

import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.okhttp.OkHttpConfig
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.headers
import io.ktor.http.HttpHeaders
import io.ktor.http.toURI
import io.ktor.serialization.kotlinx.json.json

import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.plus

internal object PaymentNetClientConfig : (HttpClientConfig<OkHttpConfig>) -> Unit {
    override operator fun invoke(httpClient: HttpClientConfig<OkHttpConfig>) {
        httpClient.install(HttpTimeout) {
            // 10 s to connect; other timeouts are not set here.
            connectTimeoutMillis = 10000
        }
        httpClient.defaultRequest {
            headers {
                // Relative request paths resolve against this base URL: the payment server, or the
                // server the `calvero.server` setting names (read on every request).
                url(ApiUrlConfig.serverOr("https://pay.tapapis.com"))
            }
        }

        httpClient.install(ContentNegotiation) {
            json(Json {
                prettyPrint = true
                // For fields with defaults, nulls or unknown enum values take the default, and
                // extra server keys are skipped instead of failing the decode.
                coerceInputValues = true
                isLenient = true
                ignoreUnknownKeys = true
                serializersModule = serializersModule + METHOD.serializersModule
            })
        }
        // Adds the X-UA header and, when available, the Authorization header to every request.
        httpClient.install(createClientPlugin("Tap") {
            onRequest { request, _ ->
                val sdk = TapSDKManager
                val clientId = sdk.clientId
                val ua =
                    "V=1&PN=TapPayment&LANG=${sdk.languageTagForTapTap}&VN=400120000&VN_CODE=400120000&PLT=Android&UID=${sdk.deviceID}${if (clientId == null) "" else "&CID=${clientId}"}"
                request.headers.append("X-UA", ua)

                val httpMethod = request.method.value
                // The full URL, query included, is passed with the method to getAuthorization; no
                // Authorization header is sent when it returns null.
                val requestUrl = request.url.build().toURI().toURL()
                val authHeader = sdk.getAuthorization(httpMethod, requestUrl)
                if (authHeader != null) {
                    request.headers.append(HttpHeaders.Authorization, authHeader)
                }
            }
        })
    }
}
