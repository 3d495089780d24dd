/*
 * Shows the outcome of a purchase as a looping progress animation, a one-shot success animation or
 * an error message. When the view is created it draws the view model's saved status once, then
 * collects purchaseStateChangeEvent and sends each new state through updatePurchaseState to the
 * handel methods. Those methods also send tracking events and report to the IPayCallback binder
 * taken from the activity's intent. The canReturn flag is false while processing and true after an
 * error or success, and it decides whether back, close, "got it" and the two-second auto-close can
 * finish the activity.
 */
package com.taptap.payment.sdk.page

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.LottieAnimationView
import com.taptap.payment.api.bean.TapPaymentResult
import com.taptap.payment.ipc.IPayCallback
import com.taptap.payment.sdk.R
import com.taptap.payment.sdk.activity.base.MVVMFragment
import com.taptap.payment.sdk.activity.base.ViewModelArgumentForActivity
import com.taptap.payment.sdk.activity.base.get
import com.taptap.payment.sdk.exception.ErrorCode
import com.taptap.payment.sdk.exception.PaymentException
import com.taptap.payment.sdk.exception.toErrorText
import com.taptap.payment.sdk.model.PurchasePageViewModel
import com.taptap.payment.sdk.net.bean.METHOD
import com.taptap.payment.sdk.net.bean.PURCHASE
import com.taptap.payment.sdk.net.entity.PurchaseStatusEnum
import com.taptap.payment.sdk.utils.safeRun
import com.taptap.payment.track.TapPaymentBusinessTrack
import com.taptap.payment.track.TapPaymentTechnologyTrack
import com.taptap.sdk.core.TapTapPurchasedEvent
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.service.ITapAutoService
import com.taptap.sdk.kit.internal.service.TapTapServices
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.flow.collectLatest

class PurchaseResultPage : MVVMFragment(
    R.layout.page_payment_result,
    ViewModelArgumentForActivity(0, PurchasePageViewModel::class.java),
) {
    /**
     * Built on first access, which is registerPayment in onAttach. LazyThreadSafetyMode.NONE skips
     * locking, so it must only be read from one thread.
     */
    val viewModel: PurchasePageViewModel by lazy(LazyThreadSafetyMode.NONE) {
        get(PurchasePageViewModel::class)
    }

    /**
     * Read from the fragment arguments under the key "extra". It becomes an empty string when
     * there are no arguments or no such key, and it is passed back unchanged with both onError and
     * onFinish.
     */
    private val extra: String by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getString("extra").orEmpty()
    }

    private var rootView: View? = null
    private var paySucceedView: LottieAnimationView? = null
    private var closeView: ImageView? = null
    private var gotItView: TextView? = null
    private var progress: LottieAnimationView? = null

    private var progressGroup: View? = null
    private var succeedGroup: View? = null
    private var errorGroup: View? = null
    private var errorTextView: TextView? = null

    /**
     * Starts false, so paymentFinish does nothing during Init or processing. It only turns true
     * once an error or success is on screen.
     */
    private var canReturn = false

    /**
     * Kept as one instance so that onDestroyView can remove exactly the runnable that
     * handelSucceed or the restored success state posted.
     */
    private val deallocatesRunnable = Runnable {
        paymentFinish()
    }

    /**
     * Stays null when the intent carries no "callback" binder. In that case the result is shown
     * but not reported.
     */
    private var callback: IPayCallback? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        registerPayment()
    }

    /**
     * Runs in onAttach, before any view exists, so the payment manager knows this fragment before
     * states start arriving.
     */
    private fun registerPayment() {
        viewModel.paymentManager.registerFragment(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        TapPaymentBusinessTrack.StatusPage.pageTime()
        // Drops a pending auto-close so finish is not attempted after the view is gone, and stops
        // both animations.
        rootView?.removeCallbacks(deallocatesRunnable)
        paySucceedView?.cancelAnimation()
        progress?.cancelAnimation()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view.findViewById(R.id.root)
        paySucceedView = view.findViewById(R.id.pay_succeed)
        closeView = view.findViewById(R.id.close)
        gotItView = view.findViewById(R.id.got_it)
        errorTextView = view.findViewById(R.id.error_text)

        progressGroup = view.findViewById(R.id.progress_group)
        succeedGroup = view.findViewById(R.id.succeed_group)
        errorGroup = view.findViewById(R.id.error_group)
        progress = view.findViewById(R.id.progress)
        TapPaymentBusinessTrack.StatusPage.pageView()
        // Converts the raw binder from the activity's extras into the AIDL callback interface.
        callback = IPayCallback.Stub.asInterface(requireActivity().intent?.extras?.getBinder("callback"))

        // The callback is always enabled, so it takes over every back press while the view exists.
        // Back does nothing until canReturn is true.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    paymentFinish()
                }
            },
        )

        // Collection pauses while the view is below STARTED. Each emitted state goes through
        // updatePurchaseState, which also tracks and reports it.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.purchaseStateChangeEvent.collectLatest {
                updatePurchaseState(it)
            }
        }

        paySucceedView?.setAnimation("pay_succeed_anim.json")
        paySucceedView?.speed = 0.7f
        // 0 plays the success animation once. The progress animation below uses -1 to loop until
        // it is cancelled.
        paySucceedView?.repeatCount = 0
        progress?.setAnimation("pay_processing_anim.json")
        progress?.speed = 0.7f
        progress?.repeatCount = -1
        // Posted so it runs after the view is attached. It draws the saved status with no tracking
        // or callback, so rebuilding the view does not report the result a second time.
        rootView?.post {
            when (val pay = viewModel.savePurchaseStatus) {
                is PurchaseStatusEnum.PurchaseProcessing, PurchaseStatusEnum.Init -> {
                    progressGroup?.isVisible = true
                    succeedGroup?.isVisible = false
                    errorGroup?.isVisible = false
                    progress?.playAnimation()
                    // loading
                }

                is PurchaseStatusEnum.PurchaseError -> {
                    val e = pay.throwable

                    // A throwable that is not a PaymentException, or a null one, is shown as
                    // NETWORK_ERROR.
                    val code = (e as? PaymentException)?.code ?: ErrorCode.NETWORK_ERROR
                    progress?.cancelAnimation()
                    updateErrorText(
                        code = code,
                        errorMsg = e?.message,
                    )
                    progressGroup?.isVisible = false
                    succeedGroup?.isVisible = false
                    errorGroup?.isVisible = true
                    // error
                    canReturn = true
                }

                is PurchaseStatusEnum.PurchaseSucceed -> {
                    progressGroup?.isVisible = false
                    succeedGroup?.isVisible = true
                    errorGroup?.isVisible = false
                    paySucceedView?.playAnimation()
                    progress?.cancelAnimation()
                    canReturn = true
                    // A restored success closes itself after 2000 ms, just like a live success.
                    rootView?.postDelayed(deallocatesRunnable, 2000L)
                }
            }
        }

        closeView?.setOnClickListener {
            paymentFinish()
        }
        gotItView?.setOnClickListener {
            paymentFinish()
        }
    }

    /**
     * Called by back, close, "got it" and the delayed runnable. Each of these is ignored until
     * canReturn is true.
     */
    private fun paymentFinish() {
        if (canReturn) {
            safeRun {
                requireActivity().finish()
            }
        }
    }

    private fun updateErrorText(code: ErrorCode, errorMsg: String?) {
        errorTextView?.text = code.toErrorText(errorMsg, requireContext())
    }

    /**
     * Maps each state to its handler. Init is handled the same way as processing.
     */
    internal fun updatePurchaseState(paymentStatusEnum: PurchaseStatusEnum) {
        when (paymentStatusEnum) {
            is PurchaseStatusEnum.PurchaseProcessing, PurchaseStatusEnum.Init -> {
                handelProgressing()
            }

            is PurchaseStatusEnum.PurchaseError -> {
                handelError(paymentStatusEnum.throwable, paymentStatusEnum.channel)
            }

            is PurchaseStatusEnum.PurchaseSucceed -> {
                handelSucceed(paymentStatusEnum.purchase, paymentStatusEnum.channel)
            }
        }
    }

    /**
     * Order matters here: it shows the error group, tracks the result, fills in the error text and
     * reports onError, and only then enables leaving the page.
     */
    private fun handelError(th: Throwable?, channel: METHOD) {
        TapPaymentBusinessTrack.StatusPage.viewState("payment_failed_dialog")
        TapLogger.loge(TAG, "handle: $th", th)
        progressGroup?.isVisible = false
        succeedGroup?.isVisible = false

        errorGroup?.isVisible = true
        progress?.cancelAnimation()

        val e = th
        val code = (e as? PaymentException)?.code ?: ErrorCode.NETWORK_ERROR
        // Card-add results are tracked only for a new Stripe card. Other channels send only
        // paymentResult.
        if (channel is METHOD.STRIPE.NEW) {
            TapPaymentBusinessTrack.StatusPage.addCardResult(false, code.name ?: "")
        }
        TapPaymentBusinessTrack.StatusPage.paymentResult(
            channel.method.orEmpty(),
            false,
            code.name ?: ""
        )

        // The technology track gets the PaymentException code name, or else the throwable's
        // message.
        TapPaymentTechnologyTrack.PaymentDuration.error(
            (e as? PaymentException)?.code?.name ?: e?.message,
            e,
        )
        updateErrorText(
            code = code,
            errorMsg = e?.message,
        )

        // The code goes through code.to() and the message defaults to empty, so the caller always
        // gets a non-null message.
        callback?.onError(
            TapPaymentResult(
                code.to(),
                e?.message.orEmpty()
            ),
            extra
        )

        canReturn = true
    }

    private fun handelProgressing() {
        TapPaymentBusinessTrack.StatusPage.viewState("payment_loading_dialog")
        // Disables leaving again, so a new processing state blocks back and close even after an
        // earlier result.
        canReturn = false
        progressGroup?.isVisible = true
        succeedGroup?.isVisible = false
        errorGroup?.isVisible = false
        progress?.playAnimation()
    }

    /**
     * Tracks the success, hands the purchase to the TapTapCore service, reports onFinish, and then
     * schedules an auto-close.
     */
    private fun handelSucceed(purchase: PURCHASE, channel: METHOD) {
        TapPaymentBusinessTrack.StatusPage.viewState("payment_successful_dialog")
        TapPaymentTechnologyTrack.PaymentDuration.succeed()
        progressGroup?.isVisible = false
        succeedGroup?.isVisible = true
        errorGroup?.isVisible = false
        paySucceedView?.playAnimation()
        progress?.cancelAnimation()

        // Only new Stripe cards get a card-add result. Every channel gets a paymentResult with an
        // empty error name.
        if (channel is METHOD.STRIPE.NEW) {
            TapPaymentBusinessTrack.StatusPage.addCardResult(true, "")
        }
        TapPaymentBusinessTrack.StatusPage.paymentResult(
            channel.method.orEmpty(),
            true,
            ""
        )
        // The amount is stored in units of 1/10000. For example, an amount of 19900 becomes 1.99
        // in the purchase event.
        val oriPrice =
            purchase.price.amount / 10000.0
        // When no "TapTapCore" service is found, find gives null and the event is skipped.
        TapTapServices.find("TapTapCore")?.execute(
            requireContext(),
            "trackPaymentPurchase",
            mapOf(
                "purchase" to TapTapPurchasedEvent(
                    orderId = purchase.id,
                    productName = purchase.itemId,
                    amount = oriPrice,
                    currencyType = purchase.price.currency,
                    paymentMethod = "TapTapPayment",
                    properties = null,
                )
            )
        )

        callback?.onFinish(purchase.to(), extra)

        canReturn = true
        // The activity finishes 2000 ms later through paymentFinish, unless the view is destroyed
        // first.
        rootView?.postDelayed(deallocatesRunnable, 2000L)
    }
}
