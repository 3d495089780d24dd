/*
 * Runs the work behind a Braintree web page one action at a time and exposes a loading, failed or
 * completed state for the page. launchWithPageState wraps each block in a job factory, queues it
 * and sets LOADING. A collector on the default dispatcher then drains the queue, joining each job
 * in turn, and sets COMPLETED. A failing block sets FAILED and is queued again, so it runs only
 * when the state next becomes LOADING.
 */
package com.taptap.payment.sdk.payments.model

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.taptap.payment.sdk.exception.ErrorCode
import com.taptap.payment.sdk.exception.PaymentException
import com.taptap.payment.sdk.net.PaymentNet
import com.taptap.payment.sdk.net.bean.ORDERS
import com.taptap.payment.sdk.third.Braintree
import com.taptap.payment.sdk.utils.report
import com.taptap.sdk.kit.internal.TapLogger
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@SuppressLint("LongLogTag")
class BraintreeWebActivityViewModel : ViewModel() {
    val TAG = "BraintreeWebActivityViewModel"

    companion object {}

    enum class PageState {
        LOADING, FAILED, COMPLETED
    }

    /**
     * Starts as COMPLETED, which means idle with nothing queued.
     */
    val pageState: MutableStateFlow<PageState> = MutableStateFlow(PageState.COMPLETED)
    val pageStateFlow: StateFlow<PageState> = pageState.asStateFlow()

    var orderId: String? = null
    var token: String? = null
    /**
     * Holds factories rather than jobs, so a retry launches a fresh coroutine; UNLIMITED means
     * send never suspends.
     */
    private val channel = Channel<() -> Job>(Channel.UNLIMITED)

    init {
        // While loading, queued actions run one after another until the queue is drained.
        viewModelScope.launch(Dispatchers.Default) {
            pageState.collect { state ->
                when (state) {
                    // FAILED falls to the empty branch, so re-queued actions wait until another
                    // call sets LOADING.
                    PageState.LOADING -> {
                        while (channel.isEmpty.not()) {
                            // Joining makes each action finish before the next starts; tryReceive
                            // yields null if the queue emptied meanwhile.
                            channel.tryReceive().getOrNull()?.invoke()?.join()
                        }
                        sendPageState(PageState.COMPLETED)
                    }

                    PageState.COMPLETED -> {
                        // Catches actions queued after the drain loop last checked the queue.
                        if (channel.isEmpty.not()) {
                            sendPageState(PageState.LOADING)
                        }
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * Queues [block] and switches to the loading state; a failing block marks the page as failed
     * and is queued again.
     */
    fun launchWithPageState(
        context: CoroutineContext = EmptyCoroutineContext,
        scope: CoroutineScope = viewModelScope,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit,
    ) {
        // A local fun can queue a reference to itself on failure.
        fun action(): Job {
            return scope.launch(context, start) {
                try {
                    block()
                } catch (e: Throwable) {
                    e.report()
                    TapLogger.loge(TAG, "launchWithPageState: $e, ${pageState.value}", e)
                    // Both calls suspend, so they run in their own coroutine on viewModelScope.
                    viewModelScope.launch {
                        sendPageState(PageState.FAILED)
                        channel.send(::action)
                    }
                }
            }
        }
        viewModelScope.launch {
            // Queued before LOADING is set, so the collector finds the action when it reacts.
            channel.send(::action)
            sendPageState(PageState.LOADING)
        }
    }

    /**
     * The state is written on the main thread; the collector reacts to it on the default
     * dispatcher.
     */
    suspend fun sendPageState(state: PageState) = withContext(Dispatchers.Main) {
        pageState.value = state
    }

    /**
     * Sends the PayPal nonce from the web page to the payment server for this order, then closes
     * the activity with the outcome (RESULT_OK; an "error" extra when the provider refused). A
     * request failure is thrown, so launchWithPageState shows the retry.
     */
    suspend fun submitNonce(nonce: String, activity: Activity) {
        // Throwing here sends control to the failure path in launchWithPageState.
        val id = orderId ?: throw PaymentException(ErrorCode.PAYMENT_FAILED, "order is null")
        val response = PaymentNet.ordersV2.authorize<
                ORDERS.AUTHORIZE.REQUEST.PARAMS.BRAINTREE,
                ORDERS.AUTHORIZE.RESPONSE.PARAMS.BRAINTREE>(
            id,
            ORDERS.AUTHORIZE.REQUEST.PARAMS.BRAINTREE().apply { this.nonce = nonce }
        )
        val error = response.params?.error?.let {
            PaymentException(ErrorCode.PAYMENT_FAILED, Braintree.explain(activity, it))
        }
        withContext(Dispatchers.Main) {
            // With no provider error the extra is null, so the caller tells success by its
            // absence.
            activity.setResult(Activity.RESULT_OK, Intent().putExtra("error", error))
            activity.finish()
        }
    }
}
