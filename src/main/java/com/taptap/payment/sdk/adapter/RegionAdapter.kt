/*
 * Lists regions, interleaved with initial-letter section headers, in a RecyclerView. Each entry's
 * own viewType picks the row layout and holder, so callers must build the list with headers
 * already placed. setList swaps in the entries, remembers where each header sits for
 * getPositionForSection, and refreshes the whole list. Region rows report clicks with their region
 * to itemClickListener, and header rows take no clicks.
 */
package com.taptap.payment.sdk.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.taptap.payment.sdk.R
import com.taptap.payment.sdk.net.bean.REGION

class RegionAdapter(
    private var data: MutableList<BaseRegionBindingData> = mutableListOf()
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        //普通样式
        const val TYPE_REGION = 0x00000

        //索引样式
        const val TYPE_INDEX = 0x00001

        const val TAG = "PaymentMethodAdapter"
    }

    var itemClickListener: OnItemClickListener? = null

    /**
     * Maps header initials to that header's position, rebuilt by setList.
     */
    private val initialsIndex = mutableMapOf<String, Int>()

    interface BaseRegionBindingData {
        var viewType: Int
    }

    class RegionItemBindingData(
        val region: REGION,
        override var viewType: Int = TYPE_REGION
    ) :
        BaseRegionBindingData

    class RegionIndexBindingData(val initials: String, override var viewType: Int = TYPE_INDEX) :
        BaseRegionBindingData

    override fun getItemCount(): Int {
        return data.count()
    }

    override fun getItemViewType(position: Int): Int {
        return data[position].viewType
    }

    /**
     * Initials that have no header give 0, the top of the list. With "A" at 0 and "B" at 5, "B"
     * gives 5 and "Z" gives 0.
     */
    fun getPositionForSection(section: String): Int {
        return initialsIndex[section] ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bindData = data[position]
        // A holder binds only when the entry type matches it, so a mismatched pair stays unbound.
        if (holder is RegionIndexHolder) {
            if (bindData is RegionIndexBindingData) holder.setData(bindData)
        } else if (holder is RegionItemViewHolder) {
            if (bindData is RegionItemBindingData) holder.setData(bindData)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than TYPE_REGION gets the header layout.
        return if (viewType == TYPE_REGION) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.region_item, parent, false)
            RegionItemViewHolder(view)
        } else {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.region_section, parent, false)
            RegionIndexHolder(view)
        }
    }

    fun setList(bindDataList: List<BaseRegionBindingData>) {
        data.clear()
        data.addAll(bindDataList)
        initialsIndex.clear()
        // For duplicate initials, the later index overwrites the earlier one. Headers "C" at 2 and
        // 7 map "C" to 7.
        bindDataList.forEachIndexed { index, bindData ->
            if (bindData is RegionIndexBindingData) {
                initialsIndex[bindData.initials] = index
            }
        }
        // Every row is rebound because nothing is known about which entries changed.
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    fun interface OnItemClickListener {
        fun onItemClick(region: REGION)
    }

    inner class RegionItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Holds the bound region so the click handler, set once in init, always sees the current
         * row's region.
         */
        private var data: REGION? = null

        init {
            itemView.setOnClickListener {
                // The listener is read at click time, so it can be set after holders exist. A
                // click before the first bind does nothing.
                data?.let { itemClickListener?.onItemClick(it) }
            }
        }

        fun setData(data: RegionItemBindingData) {
            this.data = data.region
            itemView.findViewById<TextView>(R.id.region_name).text = data.region.name
            itemView.findViewById<ImageView>(R.id.icon_national)
                .load(data.region.icon)
        }
    }

    /**
     * A nested class with no reach to itemClickListener, so headers handle no clicks.
     */
    class RegionIndexHolder(private val iteView: View) : RecyclerView.ViewHolder(iteView) {
        fun setData(data: RegionIndexBindingData) {
            iteView.findViewById<TextView>(R.id.section).text = data.initials
        }
    }

}
