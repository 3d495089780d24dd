/*
 * Binds a list of share channels into rows that each show the channel's icon and report the
 * channel's name to one registered listener when tapped. The row layout and its view IDs are
 * looked up by name through RUtil when a holder is created. Each bind attaches a fresh click
 * listener for the channel at that position.
 */
package com.calvero.client.ui.share

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.calvero.client.api.utils.RUtil
import com.calvero.common.ui.ThrottledClickListener

class ShareAdapter(
    private val mActivity: Activity,
    private val mChannels: List<ShareChannel>
) :
    RecyclerView.Adapter<ShareAdapter.MyViewHolder>() {
    /**
     * Read at click time rather than bind time, so a listener set after rows are bound still
     * receives the taps; with none set, taps do nothing.
     */
    private var mListener: OnItemClickListener? = null
    interface OnItemClickListener {
        fun onChannelSelected(channelName: String)
    }

    override fun getItemCount(): Int {
        return mChannels.size
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.mListener = listener
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val channel = mChannels[position]

        val iconName: String = channel.iconName
        // An empty icon name skips setImageResource and clears the image the view already
        // shows.
        if (iconName.isNotEmpty()) {
            holder.mIconImageView.setImageResource(RUtil.getDrawableId(mActivity, iconName))
        } else {
            holder.mIconImageView.setImageDrawable(null)
        }
        // Replaced on every bind so that a recycled holder reports the channel now at its
        // position, not the one it first showed.
        holder.mItemLinearLayout.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View?) {
                mListener?.onChannelSelected(channel.name)
            }
        })
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val contentView =
            LayoutInflater.from(mActivity).inflate(
                RUtil.getLayoutId(
                    mActivity,
                    "nt_share_channel_item"
                ), parent, false
            )
        return MyViewHolder(contentView, mActivity)
    }


    /**
     * View lookups run once per holder; a view that cannot be found throws here, because the
     * fields are declared non-null.
     */
    class MyViewHolder(itemView: View, activity: Activity) :
        RecyclerView.ViewHolder(itemView) {
        val mItemLinearLayout: ViewGroup =
            itemView.findViewById(RUtil.getViewId(activity, "nt_share_channel_ll"))
        val mIconImageView: ImageView =
            itemView.findViewById(RUtil.getViewId(activity, "nt_share_channel_icon"))
    }
}
