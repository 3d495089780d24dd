/*
 * Hosts a card-entry form in the purchase flow. It reads the product, an extra string and a
 * portrait height from its arguments, and shows a product summary when a product was passed. The
 * pay button stays dimmed and disabled until the card widget reports valid input. A tap hands the
 * card params to the shared PurchasePageViewModel's new-card channel, then opens the result page
 * with the same product and extra. Page-view, dialog and buy events are tracked along the way.
 */
package com.taptap.payment.sdk.page

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.stripe.android.view.CardMultilineWidget
import com.taptap.payment.sdk.R
import com.taptap.payment.sdk.activity.base.MVVMFragment
import com.taptap.payment.sdk.activity.base.ViewModelArgumentForActivity
import com.taptap.payment.sdk.activity.base.get
import com.taptap.payment.sdk.adapter.PaymentProductDetailView
import com.taptap.payment.sdk.model.PurchasePageViewModel
import com.taptap.payment.sdk.net.bean.METHOD
import com.taptap.payment.sdk.net.entity.ProductEntity
import com.taptap.payment.sdk.utils.DensityUtils
import com.taptap.payment.track.TapPaymentBusinessTrack

class CreateNewCardPage :
    MVVMFragment(R.layout.page_create_new_card, ViewModelArgumentForActivity(0, PurchasePageViewModel::class.java)) {

    /**
     * Obtained through get() on the view-model argument given to the base class, and only on first
     * use, which here is a pay tap.
     */
    val viewModel: PurchasePageViewModel by lazy(LazyThreadSafetyMode.NONE) {
        get(PurchasePageViewModel::class)
    }

    // 支付页面传递的商品详情
    private val productDetails: ProductEntity? by lazy(LazyThreadSafetyMode.NONE) {
        (arguments?.getParcelable<ProductEntity>(INTENT_PRODUCT_DETAIL_PARAMS) as? ProductEntity)
    }

    /**
     * Falls back to an empty string and is passed unchanged to the result page.
     */
    private val extra: String by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getString(INTENT_EXTRA_PARAMS) ?: ""
    }
    /**
     * The 200dp fallback applies only when there are no arguments at all; a bundle without this
     * key yields 0 from getInt.
     */
    private val layoutHeight: Int by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getInt(INTENT_LAYOUT_HEIGHT) ?: DensityUtils.dpToPx(200f).toInt()
    }

    companion object {
        const val INTENT_PRODUCT_DETAIL_PARAMS = "product_detail"
        const val INTENT_EXTRA_PARAMS = "extra"
        const val INTENT_LAYOUT_HEIGHT = "layout_height"
    }

    var closeView: ImageView? = null
    var productDetailView: PaymentProductDetailView? = null
    var payView: TextView? = null
    var createNewCardView: CardMultilineWidget? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val contentView = super.onCreateView(inflater, container, savedInstanceState)
        // Portrait uses the passed height; any other orientation fills the parent height.
        if (requireActivity().resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
            contentView.layoutParams?.height = layoutHeight
        } else {
            contentView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        return contentView
    }

    override fun onDestroyView() {
        // Page time is tracked before the base class tears the view down.
        TapPaymentBusinessTrack.CreateNewPage.pageTime()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        closeView = view.findViewById<ImageView>(R.id.close)
        productDetailView = view.findViewById(R.id.product_detail)
        payView = view.findViewById<TextView>(R.id.pay)
        createNewCardView = view.findViewById(R.id.create_new_card_view)
        TapPaymentBusinessTrack.CreateNewPage.pageView()
        TapPaymentBusinessTrack.CreateNewPage.viewDialog()
        // With no product passed the summary is hidden; otherwise the non-null product is bound to
        // it.
        if (productDetails == null) {
            productDetailView?.visibility = View.GONE
        } else {
            productDetailView?.visibility = View.VISIBLE
            productDetailView?.update(productDetails!!)
        }
        closeView?.setOnClickListener {
            findNavController().navigateUp()
        }
        payView?.setOnClickListener {
            createNewCardView?.let {
                // validateAllFields checks the widget's fields; an invalid tap only records a
                // failed buy click.
                if (it.validateAllFields()) {
                    // Picks the first channel of the new-card Stripe type; if the view model has
                    // none, no payment is started.
                    val newCardMethod = viewModel.channels.firstOrNull { channel ->
                        channel is METHOD.STRIPE.NEW
                    } as? METHOD.STRIPE.NEW
                    if (newCardMethod != null) {
                        newCardMethod.params = it.cardParams
                        TapPaymentBusinessTrack.CreateNewPage.clickBuy(true)
                        viewModel.newCardMethodPay(newCardMethod)
                    }
                } else {
                    TapPaymentBusinessTrack.CreateNewPage.clickBuy(false)
                }
            }
            findNavController().navigate(
                R.id.newCardToPurchaseResultPage,
                bundleOf(
                    INTENT_PRODUCT_DETAIL_PARAMS to productDetails,
                    INTENT_EXTRA_PARAMS to extra
                )
            )
        }
        // Dims the pay button to half opacity and disables it while the card is incomplete or
        // invalid, restoring both as soon as it becomes valid.
        createNewCardView?.setCardValidCallback { isValid, invalidFields ->

            payView?.alpha = if (isValid) 1f else 0.5f
            payView?.isEnabled = isValid
        }
    }


}
