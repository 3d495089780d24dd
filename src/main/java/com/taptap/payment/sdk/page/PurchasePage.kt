/*
 * Runs the purchase screen: it shows the product, the payment channels, the terms links and a pay
 * button. In onViewCreated it binds the views, copies the arguments into the view model, wires
 * cancel to back and close, and starts collectors for page state, the selected channel and region
 * changes. The list comes either from refreshPage or from data saved in onDestroyView. refreshPage
 * runs checkout on IO and then calls preparePaymentMethods on the main thread. Results go to the
 * caller through an IPayCallback binder taken from the activity intent. Pay opens either the
 * new-card page or the result page.
 */
package com.taptap.payment.sdk.page

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.text.buildSpannedString
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.taptap.payment.api.bean.TapPaymentResponseCode
import com.taptap.payment.api.bean.TapPaymentResult
import com.taptap.payment.ipc.IPayCallback
import com.taptap.payment.sdk.R
import com.taptap.payment.sdk.activity.base.MVVMFragment
import com.taptap.payment.sdk.activity.base.ViewModelArgumentForActivity
import com.taptap.payment.sdk.activity.base.get
import com.taptap.payment.sdk.adapter.PaymentMethodAdapter
import com.taptap.payment.sdk.adapter.TapLinearItemDecoration
import com.taptap.payment.sdk.exception.ErrorCode
import com.taptap.payment.sdk.exception.PaymentException
import com.taptap.payment.sdk.model.PaymentActivityViewModel
import com.taptap.payment.sdk.model.PurchasePageViewModel
import com.taptap.payment.sdk.net.entity.PaymentChannelEntity
import com.taptap.payment.sdk.net.entity.PaymentItem
import com.taptap.payment.sdk.net.entity.ProductEntity
import com.taptap.payment.sdk.utils.DensityUtils
import com.taptap.payment.sdk.utils.report
import com.taptap.payment.sdk.widget.LoadingWidget
import com.taptap.payment.track.TapPaymentBusinessTrack
import com.taptap.payment.track.TapPaymentTechnologyTrack

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.LazyThreadSafetyMode

class PurchasePage : MVVMFragment(
    R.layout.page_purchase,
    ViewModelArgumentForActivity(0, PaymentActivityViewModel::class.java),
    ViewModelArgumentForActivity(0, PurchasePageViewModel::class.java)
) {

    /**
     * Its updateRegion value is collected below and used on retry to decide whether the region has
     * changed.
     */
    private val activityViewModel: PaymentActivityViewModel by lazy {
        get(PaymentActivityViewModel::class)
    }
    /**
     * The LazyThreadSafetyMode.NONE properties are read only from fragment callbacks, so the
     * arguments are read once, without locking.
     */
    private val paramsExtra: String? by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getString("extra")
    }
    private val paramsQuantity: Int? by lazy(LazyThreadSafetyMode.NONE) {
        // getInt returns 0 for a missing key, so this is null only when there are no arguments at
        // all. A missing quantity therefore stays 0 and does not fall back to the default of 1
        // below.
        arguments?.getInt("quantity")
    }
    private val paramsProductId: String? by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getString("productId")
    }

    private var rootView: View? = null

    /**
     * It is not private because PaymentMethodClickListener scrolls it after a selection changes or
     * the list expands.
     */
    var paymentDetailsView: RecyclerView? = null
    private var payView: TextView? = null
    private var termsView: TextView? = null
    private var closeView: ImageView? = null
    private var loadingWidget: LoadingWidget? = null

    /**
     * The click listener gets the same PurchasePageViewModel that get() returns here, plus this
     * page, so both sides share the selection state.
     */
    internal val paymentMethodAdapter: PaymentMethodAdapter by lazy(LazyThreadSafetyMode.NONE) {
        PaymentMethodAdapter(
            itemClickListener = PaymentMethodClickListener(get(PurchasePageViewModel::class), this)
        )
    }

    private val viewModel: PurchasePageViewModel by lazy(LazyThreadSafetyMode.NONE) {
        get(PurchasePageViewModel::class)
    }

    /**
     * It is assigned in onViewCreated. asInterface returns null for a null binder, and then every
     * report to the caller is skipped.
     */
    private var callback: IPayCallback? = null

    /**
     * Cancelling reports to the caller and then finishes the whole hosting activity, not just this
     * page.
     */
    private fun purchaseCancel() {
        callback?.onCancel(paramsExtra)
        requireActivity().finish()
    }

    /**
     * Unlike cancel, an error is only reported and the screen stays open. A null message is sent
     * as an empty string.
     */
    private fun purchaseError(paymentException: PaymentException) {
        callback?.onError(
            TapPaymentResult(
                paymentException.code.to(),
                paymentException.message ?: ""
            ),
            paramsExtra
        )
    }

    /**
     * It must run on the main thread because it updates state and the adapter. The selected index
     * is taken from the first channel marked selected. If none is marked, the previous index is
     * kept.
     */
    internal fun preparePaymentMethods(paymentInfo: List<PaymentItem>) {
        viewModel.pageSate.value = LoadingWidget.PageState.Completed
        paymentMethodAdapter.setList(paymentInfo)
        val paymentChannelEntities = paymentInfo.filterIsInstance<PaymentChannelEntity>()
        paymentChannelEntities.find { it.selected }?.let {
            viewModel.currentPaymentMethodIndex.value = it.index
        }
        updatePaymentTerms()
    }

    /**
     * 获取购物信息 + 刷新支付方式列表 + 刷新页面
     */
    internal fun refreshPage(isAfterChooseRegion: Boolean) {
        // The state is set to Loading before the coroutine starts, so the loading widget shows
        // until either Completed or Failed is set.
        viewModel.pageSate.value = LoadingWidget.PageState.Loading

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Before a purchase exists, checkout is by product id and quantity. Once
                // viewModel.purchase is set, for example on a region refresh, checkout is repeated
                // by purchase id.
                val paymentMethodList = if (viewModel.purchase == null) {
                    viewModel.checkout(
                        viewModel.productId ?: "",
                        viewModel.quantity
                    )
                } else {
                    viewModel.checkout(
                        viewModel.purchase?.id ?: ""
                    )
                }

                // Adapter and state updates must happen on Main, so the IO coroutine switches
                // here.
                withContext(Dispatchers.Main) {
                    preparePaymentMethods(paymentMethodList)

                    TapPaymentBusinessTrack.setAppId(viewModel.response?.app?.id ?: "")
                    TapPaymentTechnologyTrack.setAppId(viewModel.response?.app?.id ?: "")
                    TapPaymentBusinessTrack.PurchasePage.pageView(isAfterChooseRegion)
                }
            } catch (t: Throwable) {
                t.report()
                withContext(Dispatchers.Main) {
                    viewModel.pageSate.value = LoadingWidget.PageState.Failed
                    // Every failure shows the Failed state with retry. Only a PaymentException
                    // that is not a network error is also reported to the caller, and other
                    // throwables reach the caller not at all.
                    if (t is PaymentException && t.code != ErrorCode.NETWORK_ERROR) {
                        purchaseError(t)
                    }
                }
            }

        }

    }

    private fun updatePaymentTerms() {
        // Both spans open PaymentWebViewActivity with a title and a URL extra. They are drawn
        // underlined in the white body color instead of the default link color.
        val termsAndConditionsSpannable = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(requireActivity(), PaymentWebViewActivity::class.java)
                intent.putExtra(
                    "intent_params_title",
                    requireContext().getString(R.string.page_payment_terms_title)
                )
                intent.putExtra(
                    "intent_params_url", "https://www.payments.example/doc/terms/"
                )
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(
                    requireContext(), R.color.tap_international_color_white_body
                )
                ds.isUnderlineText = true
            }
        }
        val refundPolicySpannable = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(requireActivity(), PaymentWebViewActivity::class.java)
                intent.putExtra(
                    "intent_params_title",
                    requireContext().getString(R.string.page_payment_refund_policy_title)
                )
                intent.putExtra(
                    "intent_params_url",
                    "https://support.payments.example/in-app/v1/products/pay/articles/6455f0924d2eea0e10aaca6a"
                )
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(
                    requireContext(), R.color.tap_international_color_white_body
                )
                ds.isUnderlineText = true
            }
        }
        // 设置点击事件，点击后跳转到一个新的页面
        termsView?.apply {

            // Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpans.
            movementMethod = LinkMovementMethod.getInstance()
            text = buildSpannedString {

                append(getString(R.string.page_payment_terms_refund_policy_pefix))

                // The index records where the title starts so the span covers only that text. For
                // a 10-character prefix and a 5-character title, the span runs from 10 to 15.
                var index = length
                append(getString(R.string.page_payment_terms_title))
                setSpan(
                    termsAndConditionsSpannable,
                    index,
                    length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                append(" ")

                append(getString(R.string.page_payment_terms_refund_policy_suffix))
                append(" ")

                index = length
                append(getString(R.string.page_payment_refund_policy_title))
                setSpan(refundPolicySpannable, index, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // super inflates page_purchase. Its layoutParams and those of the loading widget are then
        // sized before the view is returned.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        loadingWidget = view.findViewById(R.id.loading_widget)

        // 竖屏占屏幕高度的 70%，其他方向占满屏幕高度
        when (view.resources.configuration.orientation) {
            // In portrait the page takes 70% of the screen height; for a 2000 px screen, 2000 *
            // 0.7 = 1400 px. In every other orientation it takes the full height.
            Configuration.ORIENTATION_PORTRAIT -> {
                view.layoutParams?.apply {
                    height =
                        (DensityUtils.getScreenHeight(requireContext()) * 0.7f).toInt()
                }
                loadingWidget?.layoutParams?.apply {
                    height =
                        (DensityUtils.getScreenHeight(requireContext()) * 0.7f).toInt()
                }
            }

            else -> {
                loadingWidget?.layoutParams?.apply {
                    height = (DensityUtils.getScreenHeight(requireContext()))
                }

                view.layoutParams?.apply {
                    height = (DensityUtils.getScreenHeight(requireContext()))
                }
            }
        }
        return view

    }

    /**
     * The adapter's list is copied into the view model before the view goes away, so a recreated
     * view restores it without a new checkout (see the check in onViewCreated).
     */
    override fun onDestroyView() {
        // 保存数据
        viewModel.savedRestoreData.apply {
            clear()
            addAll(paymentMethodAdapter.dataList)
        }
        TapPaymentBusinessTrack.PurchasePage.pageTime()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rootView = view.findViewById(R.id.root)
        paymentDetailsView = view.findViewById(R.id.payment_details)
        payView = view.findViewById(R.id.pay)
        termsView = view.findViewById(R.id.terms)
        closeView = view.findViewById(R.id.close)

        // 埋点
        TapPaymentBusinessTrack.PurchasePage.viewDialog()

        // On retry the page checks whether a region chosen in updateRegion differs from the loaded
        // one, so page-view tracking records it as after a region choice. It then also refreshes
        // the provider parameters.
        loadingWidget?.setRefreshListener {
            var flagRegionChanged = false
            activityViewModel.updateRegion.value?.let {
                flagRegionChanged = it.id != viewModel.response?.region?.id
            }
            refreshPage(flagRegionChanged)

            viewModel.paymentManager.refreshGetProviderParams()

        }

        //页面加载状态
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // collectLatest drops handling of an older state when a newer one arrives.
            // launchWhenStarted pauses collection while the view is below STARTED.
            viewModel.pageSate.collectLatest {
                loadingWidget?.switchState(it)
            }
        }

        // 加载客户端接入方的回调
        val binder = requireActivity().intent?.extras?.getBinder("callback")
        callback = IPayCallback.Stub.asInterface(binder)

        // 初始化数据
        viewModel.productId = paramsProductId
        viewModel.quantity = paramsQuantity ?: 1
        viewModel.extra = paramsExtra ?: ""

        // 拦截物理返回键
        requireActivity().onBackPressedDispatcher.addCallback(
            this.viewLifecycleOwner
        ) {
            purchaseCancel()
        }
        // 没有正确的购买参数
        if (viewModel.productId.isNullOrEmpty() && viewModel.purchase == null) {
            callback?.onError(
                TapPaymentResult(
                    TapPaymentResponseCode.ILLEGAL_ARGUMENT,
                    "Illegal argument \$product: $paramsProductId"
                ),
                paramsExtra
            )
            return
        }

        paymentDetailsView?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = paymentMethodAdapter
            addItemDecoration(
                TapLinearItemDecoration(
                    ContextCompat.getColor(
                        requireContext(), R.color.tap_international_color_divider
                    )
                )
            )
        }

        // 支付方式变化
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // The index chooses a channel from viewModel.channels whose price is pushed to the
            // adapter. Any negative index disables the pay button and dims it to half alpha.
            viewModel.currentPaymentMethodIndex.collectLatest {
                viewModel.channels.getOrNull(it)?.let { method ->
                    paymentMethodAdapter.notifyPrice(method.price)
                }
                if (it >= 0) {
                    with(payView) {
                        this?.alpha = 1.0f
                        this?.isEnabled = true
                    }
                } else {
                    with(payView) {
                        this?.alpha = 0.5f
                        this?.isEnabled = false
                    }
                }
            }
        }
        //初始化界面数据
        if (viewModel.savedRestoreData.isEmpty()) {
            refreshPage(false)
        } else {
            preparePaymentMethods(viewModel.savedRestoreData)
        }

        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            activityViewModel.updateRegion.collectLatest {
                // A null region or the region already loaded is ignored. Otherwise the page
                // reloads as "after region choice" and the adapter is given the new region.
                if (it != null && it.id != viewModel.response?.region?.id) {
                    refreshPage(true)
                    paymentMethodAdapter.notifyRegion(it)
                }
            }
        }

        closeView?.setOnClickListener {
            purchaseCancel()
        }

        payView?.setOnClickListener {
            // With no channel selected, a failed buy is tracked and the user is asked to pick a
            // method.
            if (viewModel.currentPaymentMethodIndex.value < 0) {
                TapPaymentBusinessTrack.PurchasePage.clickBuy("", false)
                Toast.makeText(
                    requireContext(),
                    getString(R.string.page_purchase_select_a_payment_method),
                    Toast.LENGTH_LONG
                ).show()
                return@setOnClickListener
            }

            // When getPayMethod returns null, only a failed buy is tracked and nothing else
            // happens.
            viewModel.getPayMethod()?.apply {
                // The "stripe" method goes to the new-card page with the product, the extra and
                // the current root height. If the list holds no ProductEntity, the bundle is left
                // empty.
                if (method == "stripe") {
                    TapPaymentBusinessTrack.PurchasePage.navToCreateNewPage(true)
                    findNavController().navigate(R.id.toCreateNewCardPage, Bundle().apply {
                            paymentMethodAdapter.dataList.find { paymentItem ->
                                paymentItem is ProductEntity
                            }?.let {
                                putParcelable("product_detail", it as ProductEntity)
                                putString("extra", paramsExtra)
                                putInt("layout_height", rootView?.height?:0)
                            }
                        }
                    )
                } else {
                    // Other methods navigate to the result page first. Payment is then started
                    // with normalMethodPay.
                    findNavController().navigate(
                        R.id.PurchaseToPurchaseResultPage,
                        bundleOf(
                            "extra" to paramsExtra,
                        )
                    )
                    TapPaymentBusinessTrack.PurchasePage
                        .clickBuy(method, true)
                    viewModel.normalMethodPay()
                }
            } ?: TapPaymentBusinessTrack.PurchasePage.clickBuy("", false)
        }
    }
}
