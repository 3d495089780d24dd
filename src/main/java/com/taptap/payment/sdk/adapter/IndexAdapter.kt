/*
 * Shows a list of strings in a RecyclerView, one row per entry, each row inflated from
 * region_index_item with its text written into the item view; setList swaps in new contents and
 * redraws every row.
 */
package com.taptap.payment.sdk.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.taptap.payment.sdk.R

class IndexAdapter(val data: MutableList<String> = mutableListOf()) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflating with a null parent drops the root's layout parameters, so full-width,
        // wrap-height params are set by hand below.
        val view = View.inflate(parent.context, R.layout.region_index_item, null)
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            holder.setData(data[position])
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun setList(list: List<String>) {
        // This clears the list given to the constructor, so a caller who passed their own list
        // sees it replaced too.
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    class ViewHolder(private val itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(data: String) {
            itemView.findViewById<TextView>(R.id.item).text = data
        }
    }

    companion object{
        const val TAG = "IndexAdapter"
    }
}
