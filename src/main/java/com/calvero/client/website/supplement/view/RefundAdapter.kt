/*
 * A RecyclerView adapter that shows a caller-supplied list of RefundPayInfo rows, each with a
 * goods name, an order id after a localized label, and the amount on a button. Layouts, views and
 * strings are looked up by name through RUtil. A button tap reports the row's current position to
 * the registered listener, and the caller can then drop that entry with removeData.
 */
package com.calvero.client.website.supplement.view

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvero.client.api.utils.RUtil
import com.calvero.client.website.supplement.entity.RefundPayInfo
import com.calvero.common.ui.ThrottledClickListener

/**
 * The list is held by reference, so removeData also changes the caller's list.
 */
class RefundAdapter(private val mContext: Context, private val mRefundPayInfoList: MutableList<RefundPayInfo>) : RecyclerView.Adapter<RefundAdapter.MyViewHolder>() {

    private var mListener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        return mRefundPayInfoList.size
    }

    /**
     * Removal happens at once on the calling thread, and only the notification is posted. Position
     * must be in 0 until size, or removeAt throws.
     */
    fun removeData(position: Int) {
        mRefundPayInfoList.removeAt(position)

        // The context is expected to be an Activity so the notification runs on the UI thread
        (mContext as Activity).runOnUiThread {
            this@RefundAdapter.notifyItemRemoved(position)
            // This follows the removal animation with a full rebind, so every row's position is
            // refreshed.
            notifyDataSetChanged()
        }
    }

    /**
     * Passing null clears the listener, and taps are then ignored.
     */
    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mListener = listener
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val refundPayInfo = mRefundPayInfoList[position]

        holder.mGoodNameTextView.text = refundPayInfo.goodsName
        holder.mOrderTextView.text = RUtil.getString(mContext, "string_supplement_old_order_id") + refundPayInfo.orderId
        holder.mSupplementButton.text = refundPayInfo.amount.toString()
        holder.mSupplementButton.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View?) {
                // The holder's live position is used rather than the bound one, so a tap still
                // reports the right index after earlier rows are removed.
                mListener?.onItemClick(holder.adapterPosition)
            }
        })
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {


        // Inflating with a null root means the XML root's layout params are not resolved against
        // the parent.
        val inflate = LayoutInflater.from(mContext).inflate(RUtil.getLayoutId(mContext, "nt_supplement_order_item_layout"), null)
        return MyViewHolder(inflate,mContext)
    }

    /**
     * Each view is found by resource name when the holder is created, and a cast throws if an id
     * is missing or has a different widget type.
     */
    class MyViewHolder(itemView: View, mContext: Context ) : RecyclerView.ViewHolder(itemView) {

        var mItemLayout = itemView.findViewById<View>(RUtil.getViewId(mContext, "supplement_item_ll")) as RelativeLayout
        var mGoodNameTextView = itemView.findViewById<View>(RUtil.getViewId(mContext, "supplement_order_good_name_tv")) as TextView
        var mOrderTextView = itemView.findViewById<View>(RUtil.getViewId(mContext, "supplement_order_order_id_tv")) as TextView
        var mSupplementButton = itemView.findViewById<View>(RUtil.getViewId(mContext, "supplement_order_action_btn")) as Button
    }


    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}
