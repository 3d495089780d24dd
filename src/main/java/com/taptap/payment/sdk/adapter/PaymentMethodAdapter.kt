/*
 * Shows a payment page as one RecyclerView list of product detail, region picker, payment channel,
 * "view all channels" and offer rows, mapping each PaymentItem subtype to a view type and its own
 * ViewHolder. dataList is the state every method shares: setList replaces it wholesale, while
 * notifyPrice, notifyRegion and notifyPaymentChannelCheck change or point at one row and post a
 * payload. That payload sends the bind into the three-argument onBindViewHolder, which refreshes
 * only the price or the check mark. Row clicks reach the OnItemClickListener with the bound
 * entity, and binding region, channel and view-all rows logs a view event through
 * TapPaymentBusinessTrack.
 */
package com.taptap.payment.sdk.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import coil.imageLoader
import coil.request.ImageRequest
import com.taptap.payment.sdk.R
import com.taptap.payment.sdk.net.bean.PRICE
import com.taptap.payment.sdk.net.bean.REGION
import com.taptap.payment.sdk.net.entity.OfferEntity
import com.taptap.payment.sdk.net.entity.PaymentChannelEntity
import com.taptap.payment.sdk.net.entity.PaymentItem
import com.taptap.payment.sdk.net.entity.PaymentViewAllChannelEntity
import com.taptap.payment.sdk.net.entity.ProductEntity
import com.taptap.payment.sdk.net.entity.RegionEntity
import com.taptap.payment.track.TapPaymentBusinessTrack

/**
 * dataList is public and mutable, so a caller that edits it directly must post the matching notify
 * call itself; setList does this for whole replacements.
 */
class PaymentMethodAdapter(val dataList: MutableList<PaymentItem> =mutableListOf<PaymentItem>(),private val itemClickListener:OnItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type ids are not contiguous (there is no 3); any id outside this set makes
     * onCreateViewHolder throw.
     */
    companion object {
        const val TYPE_PRODUCT_DETAIL = 0
        const val TYPE_REGION = 1
        const val TYPE_PAYMENT_CHANNEL = 2
        const val TYPE_PAYMENT_VIEW_ALL_CHANNEL = 4
        const val TYPE_PAYMENT_OFFER = 5
    }

    override fun getItemCount(): Int = dataList.size

    /**
     * An item of any other PaymentItem type yields -1, which onCreateViewHolder rejects with
     * IllegalArgumentException.
     */
    override fun getItemViewType(position: Int): Int {
        return when (dataList[position]) {
            is ProductEntity -> TYPE_PRODUCT_DETAIL
            is RegionEntity -> TYPE_REGION
            is PaymentChannelEntity -> TYPE_PAYMENT_CHANNEL
            is PaymentViewAllChannelEntity -> TYPE_PAYMENT_VIEW_ALL_CHANNEL
            is OfferEntity -> TYPE_PAYMENT_OFFER
            else -> -1
        }
    }

    /**
     * The payload bind does not read this entity; it reads dataList[position], so the item stored
     * there must already carry the new selected flag before this call.
     */
    fun notifyPaymentChannelCheck(position: Int, paymentChannelEntity: PaymentChannelEntity){
        notifyItemChanged(position,paymentChannelEntity)
    }

    /**
     * Only the first ProductEntity in the list is updated, because the return ends the whole
     * function; with no product row nothing happens.
     */
    fun notifyPrice(price: PRICE) {
        // 更新商品金额
        dataList.forEachIndexed { index, paymentItem ->

            if(paymentItem is ProductEntity){
                paymentItem.formatPrice=price.formatPrice
                // The field names differ: PRICE.originalPrice is stored as
                // ProductEntity.originPrice.
                paymentItem.originPrice=price.originalPrice
                // 加上payload 方便用户更新价格
                notifyItemChanged(index,paymentItem)
                return
            }
        }
    }

    /**
     * find returns the first RegionEntity; if the list has none, the call does nothing and no row
     * is notified.
     */
    fun notifyRegion(region: REGION) {
        // 更新国家数据
        val regionEntity = dataList.find { paymentItem -> paymentItem is RegionEntity}
        if(regionEntity!=null){
            (regionEntity as RegionEntity).region=region
            notifyItemChanged(dataList.indexOf(regionEntity),regionEntity)
        }
    }



    /**
     * Full bind. The as? casts mean a holder whose item has another type is left as it was.
     * Channel and view-all holders also get the position so their clicks can report it.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when (holder) {
            is PaymentProductDetailViewHolder -> {
                val productDetailEntity = dataList[position] as? ProductEntity
                productDetailEntity?.let { holder.setData(it) }
            }

            is RegionViewHolder -> {
                val regionEntity = dataList[position] as? RegionEntity
                regionEntity?.let { holder.setData(it) }
            }

            is PaymentMethodViewHolder -> {
                val paymentChannelEntity = dataList[position] as? PaymentChannelEntity
                paymentChannelEntity?.let { holder.setData(it,position) }
            }

            is PaymentViewAllChannelViewHolder->{
                val paymentViewAllChannelEntity = dataList[position] as? PaymentViewAllChannelEntity
                paymentViewAllChannelEntity?.let { holder.setData(it,position) }
            }

            is PaymentOfferViewHolder->{
                val paymentOfferEntity = dataList[position] as? OfferEntity
                paymentOfferEntity?.let { holder.setData(it) }
            }

        }
    }

    /**
     * The product row is a PaymentProductDetailView built in code; the other rows are inflated
     * with attachToRoot false, which leaves attaching to RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val viewHolder:RecyclerView.ViewHolder
        when (viewType) {
            TYPE_PRODUCT_DETAIL -> {
                val paymentProductDetailView=PaymentProductDetailView(parent.context)
                viewHolder=PaymentProductDetailViewHolder(paymentProductDetailView)
            }

            TYPE_REGION -> {
                val view: View =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.payment_choose_region_item, parent, false).rootView
                viewHolder = RegionViewHolder(view)
            }

            TYPE_PAYMENT_CHANNEL -> {
                val view: View =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.payment_channel_item, parent, false).rootView
                viewHolder = PaymentMethodViewHolder(view)
            }

            TYPE_PAYMENT_VIEW_ALL_CHANNEL -> {
                val view: View =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.payment_view_all_channel, parent, false).rootView
                viewHolder = PaymentViewAllChannelViewHolder(view)
            }

            TYPE_PAYMENT_OFFER -> {
                val view: View =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.payment_offer_detail_item, parent, false).rootView
                viewHolder = PaymentOfferViewHolder(view)
            }

            else -> {
                // Reached for the -1 that getItemViewType returns for unknown items.
                throw IllegalArgumentException("viewType is not supported")
            }

        }
        return viewHolder
    }


    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * are not seen; notifyDataSetChanged then rebinds every row.
     */
    fun setList(dataList: List<PaymentItem>) {
        this.dataList.clear()
        this.dataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * Without payloads the whole row is rebound. With payloads, product and channel rows only get
     * the price or the selection applied; other rows are rebound in full.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            // RecyclerView.Adapter's default for this overload calls the two-argument
            // onBindViewHolder above.
            super.onBindViewHolder(holder, position, payloads)
            return
        }
        // Only the presence of a payload matters; its content is never inspected. For example, a
        // price payload on a product row calls only updatePrice.
        when(holder){
            is PaymentProductDetailViewHolder -> {
                val productDetailEntity = dataList[position] as? ProductEntity
                productDetailEntity?.let { holder.updatePrice(it) }
            }
            is PaymentMethodViewHolder -> {
                val paymentChannelEntity = dataList[position] as? PaymentChannelEntity
                paymentChannelEntity?.let { holder.setSelected(it) }
            }
            else -> onBindViewHolder(holder, position)
        }
    }

    /**
     * Clicks before the first setData are ignored, since data is still null.
     */
    inner class RegionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val icon: ImageView
        private val regionName: TextView
        private var data:RegionEntity?=null

        init {
            itemView.setOnClickListener {
                data?.let { regionEntity ->
                    itemClickListener?.onChooseRegionClick(it,regionEntity)
                }
            }

            regionName = itemView.findViewById(R.id.region_name)
            icon = itemView.findViewById(R.id.icon)
        }

        fun setData(regionEntity: RegionEntity) {
            data=regionEntity
            TapPaymentBusinessTrack.PurchasePage.viewPaymentMethod("choose_region")
            // With the editor enabled, a null region shows the "choose your country" prompt and
            // hides the icon; otherwise the name is shown and the flag loads into the icon.
            if (regionEntity.enableRegionEditor) {
                if (regionEntity.region == null) {
                    regionName.text = itemView.context.getString(R.string.page_payment_choose_your_country)
                    icon.visibility = View.GONE
                } else {
                    regionName.text = regionEntity.region?.name
                    icon.visibility = View.VISIBLE
                    val imageUrl = regionEntity.region?.icon
                    // Coil loads the image asynchronously and sets it on the ImageView when it is
                    // ready.
                    icon.context.imageLoader
                        .enqueue(
                            ImageRequest.Builder(icon.context)
                                .data(imageUrl)
                                .target(icon).build()
                        )
                }
            }
        }
    }

    /**
     * The row keeps the entity and position from its last full bind and passes both to
     * onPaymentChannelClick.
     */
    inner class PaymentMethodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val channelName: TextView
        private val channelIcon: ImageView
        private val channelHint: TextView
        private val over: View

        private var data:PaymentChannelEntity?=null

        private var position=-1

        private val checkChannel : View

        init {
            itemView.setOnClickListener {
                data?.let { paymentChannelEntity ->
                    itemClickListener?.onPaymentChannelClick(it,paymentChannelEntity,position)
                }
            }

            channelName = itemView.findViewById(R.id.channel_name)
            channelIcon = itemView.findViewById(R.id.channel_icon)
            channelHint = itemView.findViewById(R.id.channel_hint)
            over=itemView.findViewById(R.id.over)
            checkChannel=itemView.findViewById(R.id.check_channel)

        }

        /**
         * Restores the enabled look: white name, hint and overlay hidden, normal checkbox
         * background.
         */
        private fun setAvailableChannel(){
            channelName.setTextColor(ContextCompat.getColor(itemView.context,R.color.tap_international_color_primary_white))
            channelHint.visibility = View.GONE
            over.visibility=View.GONE
            itemView.isEnabled=true
            checkChannel.background=ContextCompat.getDrawable(itemView.context, R.drawable.payment_channel_checkbox_bg)
        }

        /**
         * A disabled itemView does not perform clicks, so the click listener never fires for an
         * unavailable channel; the hint and overlay are shown and the checkbox turns gray.
         */
        private fun setUnavailableChannel(){
            channelName.setTextColor(ContextCompat.getColor(itemView.context,R.color.tap_international_color_black_50))
            channelHint.visibility = View.VISIBLE
            over.visibility=View.VISIBLE
            itemView.isEnabled=false
            checkChannel.background=ContextCompat.getDrawable(itemView.context, R.drawable.payment_channel_checkbox_gray)
        }

        fun setData(
            paymentChannelEntity: PaymentChannelEntity,
            position:Int
        ) {

            this.data=paymentChannelEntity
            this.position=position
            channelName.text = paymentChannelEntity.name
            val imageUrl = paymentChannelEntity.icon
            channelIcon.context.imageLoader
                .enqueue(
                    ImageRequest.Builder(channelIcon.context).data(imageUrl)
                        .target(channelIcon).build()
                )

            // Availability styling runs after this and swaps only the checkbox background, so it
            // keeps the isSelected value set here.
            setSelected(paymentChannelEntity)
            if(paymentChannelEntity.isAvailable){
                setAvailableChannel()
            }else{
                setUnavailableChannel()
            }
            TapPaymentBusinessTrack.PurchasePage.viewPaymentMethod(paymentChannelEntity.method)
        }

        /**
         * Shared by the full bind and the payload bind; it changes only the check view's selected
         * state.
         */
        fun setSelected(paymentChannelEntity: PaymentChannelEntity,){
            val checkView=itemView.findViewById<View>(R.id.check_channel)
            checkView.isSelected=paymentChannelEntity.selected
        }
    }

    /**
     * This row has no content to fill; it only keeps the entity and position for the click and
     * logs the view event.
     */
    inner class PaymentViewAllChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var data:PaymentViewAllChannelEntity?=null
        private var position=-1
        init {
            itemView.setOnClickListener {
                data?.let { paymentViewAllChannelEntity ->
                    itemClickListener?.onViewAllPaymentChannelClick(it,paymentViewAllChannelEntity, position)
                }
            }
        }

        fun setData(
            paymentViewAllChannelEntity: PaymentViewAllChannelEntity,
            position: Int
        ){

            this.data=paymentViewAllChannelEntity
            this.position=position

            TapPaymentBusinessTrack.PurchasePage.viewPaymentMethod("view_all_payment_methods")
        }
    }

    inner class PaymentOfferViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setData(offerEntity: OfferEntity) {
            val offerView=itemView.findViewById<TextView>(R.id.offer_text)
            // The offer value is the argument to the localized format string; String.format uses
            // the default locale.
            offerView.text= String.format(itemView.context.getString(R.string.page_payment_offer_detail),offerEntity.offer)
        }
    }


    /**
     * Full binds hand the whole entity to the custom view; payload binds use updatePrice to push
     * only the two price strings.
     */
    inner class PaymentProductDetailViewHolder(private val v: PaymentProductDetailView) : RecyclerView.ViewHolder(v) {
        fun setData(productEntity: ProductEntity) {
            v.update(productEntity)
        }

        /**
         * 更新商品金额
         */
        fun updatePrice(productEntity: ProductEntity) {
            v.updatePrice(productEntity.formatPrice,productEntity.originPrice)
        }
    }


    /**
     * In each callback, view is the clicked itemView and the entity is the item bound to that row.
     */
    interface OnItemClickListener {
        fun onPaymentChannelClick(view:View, paymentChannelEntity: PaymentChannelEntity,position: Int)

        fun onViewAllPaymentChannelClick(view:View,paymentViewAllChannelEntity: PaymentViewAllChannelEntity,position: Int)

        fun onChooseRegionClick(view:View,regionEntity: RegionEntity)
    }
}
