/*
 * Handles taps on rows of the purchase page's payment-method list. A region row opens the region
 * picker, a payment-channel row moves the selection, and a "view all" row expands the hidden
 * channels in place. It works on two pieces of state shared with PurchasePage: the view model's
 * currentPaymentMethodIndex and the adapter's mutable dataList. The adapter must be told about
 * every change so the rows it draws stay in step with that list.
 */
package com.taptap.payment.sdk.page

import android.view.View

import androidx.core.os.bundleOf
import androidx.navigation.Navigation

import com.taptap.payment.sdk.R
import com.taptap.payment.sdk.adapter.PaymentMethodAdapter
import com.taptap.payment.sdk.model.PurchasePageViewModel
import com.taptap.payment.sdk.net.entity.PaymentChannelEntity
import com.taptap.payment.sdk.net.entity.PaymentViewAllChannelEntity
import com.taptap.payment.sdk.net.entity.RegionEntity
import com.taptap.payment.track.TapPaymentBusinessTrack

class PaymentMethodClickListener(
    private val viewModel: PurchasePageViewModel,
    private val page: PurchasePage
) : PaymentMethodAdapter.OnItemClickListener {

    /**
     * The current region name is passed as the "region" argument. It is null until a checkout
     * response has loaded.
     */
    override fun onChooseRegionClick(view: View, regionEntity: RegionEntity) {
        TapPaymentBusinessTrack.PurchasePage.clickPaymentMethod("choose_region")
        Navigation.createNavigateOnClickListener(
            R.id.toSelectRegionPage,
            bundleOf(
                "region" to viewModel.response?.region?.name
            )
        ).onClick(view)
    }

    override fun onPaymentChannelClick(
        view: View, paymentChannelEntity: PaymentChannelEntity, position: Int
    ) {
        // A negative position cannot address dataList, so the click is dropped before anything is
        // tracked or changed.
        if (position < 0) {
            return
        }
        // Unavailable channels are ignored entirely: no tracking and no change to the selection.
        if (!paymentChannelEntity.isAvailable) {
            return
        }
        TapPaymentBusinessTrack.PurchasePage.clickPaymentMethod(paymentChannelEntity.method)

        // 选中指定支付方式
        if (viewModel.currentPaymentMethodIndex.value != paymentChannelEntity.index) {
            val oldIndex = viewModel.currentPaymentMethodIndex.value
            // The old index counts channels only, so it is looked up in the filtered list and then
            // mapped back to a position in the full list. For example, in [product, channelA,
            // channelB] an oldIndex of 1 gives channelB, whose position in dataList is 2. When
            // nothing was selected (-1), getOrNull returns null and no row is cleared.
            val paymentChannels = page.paymentMethodAdapter.dataList.filterIsInstance<PaymentChannelEntity>()
            paymentChannels.getOrNull(oldIndex)?.also {
                page.paymentMethodAdapter.dataList.apply {
                    val index = indexOf(it)
                    if (index >= 0) {
                        it.selected = false
                        page.paymentMethodAdapter.notifyPaymentChannelCheck(index, it)
                    }
                }
            }
            paymentChannelEntity.selected = true
            page.paymentMethodAdapter.notifyPaymentChannelCheck(position, paymentChannelEntity)
            // Writing the index notifies PurchasePage's collector, which updates the price and
            // enables the pay button.
            viewModel.currentPaymentMethodIndex.value = paymentChannelEntity.index
            page.paymentDetailsView?.smoothScrollToPosition(position)
        }
    }

    override fun onViewAllPaymentChannelClick(
        view: View, paymentViewAllChannelEntity: PaymentViewAllChannelEntity, position: Int
    ) {
        if (position < 0) {
            return
        }
        TapPaymentBusinessTrack.PurchasePage.clickPaymentMethod("view_all_payment_methods")
        // The "view all" row is removed, and its hidden channels are appended to the end of the
        // list rather than inserted at its position. The list's structure changes, so the whole
        // adapter is refreshed.
        val paymentMethods = paymentViewAllChannelEntity.hideChannels
        page.paymentMethodAdapter.dataList.apply {
            removeAt(position)
            addAll(paymentMethods)
        }
        page.paymentMethodAdapter.notifyDataSetChanged()
        page.paymentDetailsView?.scrollToPosition(position)
    }
}
