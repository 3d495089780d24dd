/*
 * Creates Alipay+ orders on the payment server, then runs the payment in a separate activity and
 * suspends until that activity returns. createPurchase sends a form request with device data and a
 * return URL. It retries network failures with growing delays and maps server error bodies to
 * PaymentException codes. register builds the intent and the result launcher, whose callback
 * completes asyncResult. preparePayment swaps in a fresh deferred before each payment, and
 * processPayment launches the activity, awaits the deferred and turns the returned Throwable into
 * a PaymentException.
 */
package com.taptap.payment.sdk.payments

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.braintreepayments.api.BraintreeException
import com.braintreepayments.api.UserCanceledException
import com.taptap.payment.sdk.exception.ErrorCode
import com.taptap.payment.sdk.exception.PaymentException
import com.taptap.payment.sdk.net.PaymentNet
import com.taptap.payment.sdk.net.bean.ERROR
import com.taptap.payment.sdk.net.bean.METHOD
import com.taptap.payment.sdk.net.bean.ORDERS
import com.taptap.payment.sdk.net.bean.PRICE
import com.taptap.payment.sdk.net.bean.PROVIDER_PARAMS
import com.taptap.payment.sdk.net.bean.PURCHASE
import com.taptap.payment.sdk.net.bean.RESPONSE
import com.taptap.payment.sdk.service.TapSDKManager
import com.taptap.payment.sdk.third.Alipay
import com.taptap.payment.sdk.utils.report
import com.taptap.payment.track.TapPaymentTechnologyTrack
import com.taptap.sdk.kit.internal.utils.DeviceUtils
import io.ktor.client.call.body
import io.ktor.client.request.forms.submitForm
import io.ktor.client.statement.readBytes
import io.ktor.http.parametersOf
import io.ktor.serialization.JsonConvertException
import java.util.TimeZone
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.properties.Properties
import kotlinx.serialization.properties.encodeToStringMap

/**
 * Holds per-registration state: the activity, the intent and launcher built from it, and the
 * deferred that links the launcher callback to the coroutine suspended in processPayment.
 */
internal class AlipayPlusPayment : IPayment<ORDERS.PARAMS.ALIPAY.PLUS.CONTENT> {

    /**
     * Assigned only in register; while it is null, processPayment launches nothing and just waits
     * on the deferred.
     */
    var launcher: ActivityResultLauncher<Intent>? = null
    /**
     * Assigned in register together with launcher, so it is read only after launcher is set.
     */
    private lateinit var intent: Intent
    /**
     * Taken from the registering fragment; used as the intent's context and for screen size in
     * deviceData, which skips those fields while it is null.
     */
    private var context: Activity? = null

    /**
     * 由 AlipayPlusActivity 的结果回调完成
     */
    private var asyncResult: CompletableDeferred<Throwable?> = CompletableDeferred()

    /**
     * Returns the server's created-order data; any failure surfaces as an exception, with
     * NETWORK_ERROR failures retried up to three times.
     */
    override suspend fun createPurchase(
        productId: String,
        method: METHOD,
        price: PRICE,
        extra: String?
    ): ORDERS.RESPONSE<ORDERS.PARAMS.ALIPAY.PLUS.CONTENT> {

        // Built once outside the loop, so every retry sends the same device payload.
        val deviceData = deviceData()

        val params = ORDERS.PARAMS.ALIPAY.PLUS.PARAMS()
        params.returnUrl = createResultUrl()
        params.method = method.method
        val provider = method.provider
        val methodType = method.type.name
        val methodHash = method.methodHash

        // NETWORK_ERROR failures are retried with backoff; the last attempt throws
        var currentDelay = 1000L
        // Trace of the backoff: failures at attempts 0, 1 and 2 wait 1000, 2000 and 4000 ms, then
        // currentDelay becomes min(8000, 5000) = 5000 and attempt 3 rethrows, so at most four
        // requests are made.
        val maxDelay = 5000L
        var attempt = 0

        while (true) {
            try {
                val CONFIG = PaymentNet.CONFIG.ORDERSV2
                val requestUrl = PaymentNet.CONFIG.ORDERSV2.CREATE
                val request = ORDERS.CREATE.REQUEST<ORDERS.PARAMS.ALIPAY.PLUS.PARAMS>()
                request.item = productId
                request.provider = provider
                request.method = method.method
                request.methodType = methodType
                request.methodHash = methodHash
                request.quantity = 1
                if (!TextUtils.isEmpty(extra)) {
                    request.extra = extra
                }
                request.deviceData = deviceData
                request.params = params
                // Price goes as a JSON string with default values included, so unset fields still
                // appear in the form.
                request.price = Json { encodeDefaults = true }.encodeToString(price)
                TapPaymentTechnologyTrack.startNetWorkPerformance(requestUrl.encodedPath)
                // Stays -1 if the transport fails, so those reports carry -1 instead of an HTTP
                // status.
                var statusCode = -1
                val response = try {
                    PaymentNet.client.submitForm(
                        requestUrl.encodedPath,
                        parametersOf(
                            Properties.encodeToStringMap(
                                request
                            ).map {
                                // Properties flattens nested objects into dotted keys, so a nested
                                // key such as a.b is sent as a_b.
                                it.key.replace(".", "_") to listOf(it.value)
                            }.toMap()
                        ), block =
                        {})
                } catch (e: Throwable) {
                    // Any transport failure becomes NETWORK_ERROR, which the outer catch treats as
                    // retryable.
                    e.report()
                    TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                        false,
                        ErrorCode.NETWORK_ERROR.name,
                        requestUrl.encodedPath,
                        0,
                        statusCode
                    )
                    throw PaymentException(
                        ErrorCode.NETWORK_ERROR,
                        e.message ?: "Unknown Exception"
                    )
                }
                // The body is decoded first as the success envelope; a JsonConvertException means
                // it has some other shape, usually the failure envelope.
                val body = try {
                    statusCode = response.status.value
                    val success =
                        response.body<RESPONSE.SUCCESS<ORDERS.CREATE.RESPONSE<ORDERS.PARAMS.ALIPAY.PLUS.CONTENT>>>()
                    TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                        true,
                        "",
                        requestUrl.encodedPath,
                        response.readBytes().size.toLong(),
                        statusCode
                    )
                    success
                } catch (ex: JsonConvertException) {
                    ex.report()
                    // Falls back in order: the server's failure data, then a synthetic
                    // INTERNAL_SERVER_ERROR if that also fails to decode, then UNKNOWN for any
                    // other error.
                    val failed = try {
                        response.body<RESPONSE.FAILED>().data
                    } catch (e: JsonConvertException) {
                        val error = ERROR()
                        error.message = "INTERNAL_SERVER_ERROR"
                        error.description =
                            "Serialization exception, perhaps you should upgrade your version of TapPayment SDK."
                        error
                    } catch (e: Throwable) {
                        e.report()
                        val error = ERROR()
                        error.message = "UNKNOWN"
                        error.description = e.message ?: "Unknown Exception"
                        error
                    }
                    // The mapped code decides retrying: for example business_code_error with a
                    // code fromInt does not know maps to NETWORK_ERROR and is retried, while
                    // access_denied is thrown at once.
                    val e = failureException(failed)
                    TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                        false,
                        e.code.name,
                        requestUrl.encodedPath,
                        response.readBytes().size.toLong(),
                        statusCode
                    )
                    throw e
                } catch (e: Throwable) {
                    TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                        false,
                        ErrorCode.NETWORK_ERROR.name,
                        requestUrl.encodedPath,
                        response.readBytes().size.toLong(),
                        statusCode
                    )
                    throw PaymentException(
                        ErrorCode.NETWORK_ERROR,
                        e.message ?: "Unknown Exception"
                    )
                }
                // A null data field throws a NullPointerException, which the outer catch rethrows
                // without retrying because it is not a PaymentException.
                return body.data!!
            } catch (e: Throwable) {
                // Only a PaymentException with NETWORK_ERROR, and only while fewer than three
                // retries have run, falls through to the delay; everything else propagates
                // unchanged.
                if (attempt >= 3 || e !is PaymentException || e.code != ErrorCode.NETWORK_ERROR) {
                    throw e
                }
            }
            delay(currentDelay)
            currentDelay = (currentDelay * 2.0).toLong().coerceAtMost(maxDelay)
            attempt++
        }
    }

    /**
     * Maps the server's error string to an ErrorCode: invalid_time, access_denied and
     * business_code_error are recognised, and anything else, including null, becomes
     * INTERNAL_SERVER_ERROR.
     */
    private fun failureException(error: ERROR): PaymentException {

        val code = try {
            when (error.error) {
                "invalid_time" -> ErrorCode.TIME_NOT_SYNC

                "access_denied" -> ErrorCode.NOT_LOGIN

                "business_code_error" -> ErrorCode.fromInt(error.code) ?: ErrorCode.NETWORK_ERROR

                else -> ErrorCode.INTERNAL_SERVER_ERROR
            }
        } catch (e: IllegalArgumentException) {
            // If the mapping throws IllegalArgumentException, the same string mapping is used
            // without the business-code lookup.
            e.report()
            when (error.error) {
                "access_denied" -> ErrorCode.NOT_LOGIN
                "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                else -> ErrorCode.INTERNAL_SERVER_ERROR
            }
        }
        error.error = if (error.error != null) {
            "${error.error}: "
        } else {
            ""
        }
        return PaymentException(
            code,
            error.message
        )
    }

    /**
     * Cancelling the old deferred makes any coroutine still awaiting it get a
     * CancellationException, which processPayment turns into PAYMENT_CANCEL; a new deferred is
     * needed because a completed one cannot be completed again.
     */
    override fun preparePayment() {
        super.preparePayment()

        // 准备工作
        asyncResult.cancel()
        asyncResult = CompletableDeferred()
    }

    /**
     * Suspends until the launcher callback completes asyncResult; returns normally only when it
     * completes with null.
     */
    override suspend fun processPayment(purchase: PURCHASE, content: Any?, method: METHOD) {
        if (content !is ORDERS.PARAMS.ALIPAY.PLUS.CONTENT) {
            throw PaymentException(
                ErrorCode.PAYMENT_PARAMS_ERROR,
                "ALIPAY CONTENT is null"
            )
        }
        // A provider error in the order content fails the payment before any activity is launched.
        if (content.error != null) {
            TapPaymentTechnologyTrack.PaymentDuration.endType(
                "provider_error",
                content.error ?: ""
            )
            throw PaymentException(
                ErrorCode.PAYMENT_FAILED,
                Alipay.explain((content.error ?: "unkonw"))
            )
        }

        val url = content.get() ?: throw PaymentException(
            ErrorCode.PAYMENT_FAILED,
            "ALIPAY open_url is null"
        )
        launcher?.let {
            intent.putExtra(ARG_URL_KEY, url)
            intent.putExtra(ARG_ORDER_KEY, purchase.id)
            intent.putExtra(ARG_METHOD_KEY, method.method)
            // The activity is told to ask for an auth code only when the method type is
            // AUTO_DEBIT_ADD.
            intent.putExtra(
                ARG_NEED_AUTH_CODE_KEY,
                method.type == METHOD.TYPE.AUTO_DEBIT_ADD
            )
            it.launch(intent)
        }

        // Waits for the activity result off the main thread.
        withContext<Unit>(Dispatchers.IO) {
            try {
                val result = asyncResult.await()
                MainScope().launch { }
                // Maps the activity's Throwable: UserCanceledException becomes PAYMENT_CANCEL,
                // BraintreeException becomes PAYMENT_FAILED, PaymentException passes through, and
                // any other non-null value becomes PAYMENT_FAILED.
                when (result) {
                    is UserCanceledException -> {
                        throw PaymentException(
                            ErrorCode.PAYMENT_CANCEL,
                            result.message ?: ""
                        )
                    }

                    is BraintreeException -> {
                        throw PaymentException(
                            ErrorCode.PAYMENT_FAILED,
                            result.message ?: ""
                        )
                    }

                    is PaymentException -> {
                        throw result
                    }

                    else -> {
                        // A null result means the activity reported success, so the block ends
                        // without throwing.
                        if (result != null) {
                            throw PaymentException(
                                ErrorCode.PAYMENT_FAILED,
                                result.message ?: ""
                            )
                        }
                    }
                }
            } catch (e: CancellationException) {
                // Reached when preparePayment cancels the deferred during a wait, so a replaced
                // payment ends as PAYMENT_CANCEL.
                throw PaymentException(ErrorCode.PAYMENT_CANCEL, "AlipayPlusPayment CancellationException")
            }
        }
    }

    /**
     * context must be set first, because the private register builds the intent from it.
     */
    override fun register(fragment: Fragment) {
        context = fragment.requireActivity()
        // The cast selects the private overload that takes an ActivityResultCaller.
        register(fragment as ActivityResultCaller)
    }

    override fun getProvider(): String {
        return PROVIDER
    }

    override fun setParams(params: PROVIDER_PARAMS.PARAMS) {
        super.setParams(params)
    }

    private fun register(
        activityResultCaller: ActivityResultCaller
    ) {
        // Under AndroidX rules, registerForActivityResult must be called before the caller reaches
        // the started state, so this must run early in the fragment's lifecycle.
        intent = Intent(
            context,
            AlipayPlusActivity::class.java
        )
        launcher = activityResultCaller.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            val error = result.data?.getSerializableExtra(ARG_ERROR_KEY) as? Throwable
            // RESULT_OK completes with the error extra, which is null on success; any other result
            // code, such as back-press, completes with PAYMENT_CANCEL.
            if (result.resultCode == Activity.RESULT_OK) {
                asyncResult.complete(error)
            } else {
                asyncResult.complete(
                    PaymentException(
                        ErrorCode.PAYMENT_CANCEL,
                        "Result not ok"
                    )
                )
            }
        }
    }

    /**
     * Returns a flat JSON object of device fields; screen height and width are added only once
     * register has set context.
     */
    private fun deviceData(): String {
        val payload: HashMap<String, String> = HashMap()
        payload["osType"] = "ANDROID"
        payload["deviceTokenId"] = TapSDKManager.getDeviceID()
        payload["timeZone"] = TimeZone.getDefault().id
        payload["deviceBrand"] = DeviceUtils.getDeviceBrand()
        payload["deviceModel"] = DeviceUtils.getDeviceModel()
        context?.let {
            // Index 0 of getDeviceSize is used as the height and index 1 as the width.
            payload["screenHeight"] = DeviceUtils.getDeviceSize(it)[0].toString()
            payload["screenWidth"] = DeviceUtils.getDeviceSize(context)[1].toString()
        }
        return Json.encodeToString(payload)
    }

    companion object {

        const val PROVIDER = "alipay_plus"
        const val TAG = "AlipayPlusPayment"

        fun createResultUrl(): String {
            // Builds the return URL.
            return "com.taptap.payment://" + TapSDKManager.getContext()?.packageName + "/" + PROVIDER + "/result"
        }

        /**
         * Intent extra keys set in processPayment; ARG_ERROR_KEY is the key read back from the
         * result data in the launcher callback.
         */
        const val ARG_ORDER_KEY = "order"
        const val ARG_URL_KEY = "url"
        const val ARG_METHOD_KEY = "method"
        const val ARG_NEED_AUTH_CODE_KEY = "needAuthCode"
        const val ARG_ERROR_KEY = "error"
    }
}
