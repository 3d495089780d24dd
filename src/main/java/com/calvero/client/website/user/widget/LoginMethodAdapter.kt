/*
 * Shows a list of login methods as RecyclerView rows, each with an icon and a label looked up by
 * resource name. Tapping a row passes that method's loginType to the single optional listener
 * through a throttled click handler.
 */
package com.calvero.client.website.user.widget

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import login.LoginMethodInfo as LoginType
import com.calvero.client.api.utils.RUtil
import com.calvero.common.ui.ThrottledClickListener

class LoginMethodAdapter(
    private val mActivity: Activity,
    private val mLoginMethodInfo: List<LoginType>
) : RecyclerView.Adapter<LoginMethodAdapter.MyViewHolder>() {
    private var mListener: OnItemClickListener? = null
    interface OnItemClickListener {
        /**
         * 参数是该item对应的登录方式的值
         *
         * @param index
         */
        fun onItemClick(index: Int)
    }

    override fun getItemCount(): Int {
        return mLoginMethodInfo.size
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mListener = listener
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val model = mLoginMethodInfo[position]
        // The icon and label are resolved from the model's names at bind time, so each name must
        // match a drawable and a string resource.
        val iconId = RUtil.getDrawableId(mActivity, model.iconName)
        holder.mIconImageView.setImageResource(iconId)
        holder.mLoginMethodTextView.text = RUtil.getString(mActivity, model.loginMethodName)
        // A new listener is set on every bind, so a recycled row always reports the model it now
        // shows.
        holder.mItemLinearLayout.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View?) {
                // The listener is read at click time, so one set after binding still gets the tap;
                // when none is set, taps do nothing.
                if (mListener != null) {
                    mListener!!.onItemClick(model.loginType)
                }
            }
        })
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MyViewHolder {
        // Because the parent is null, the layout attributes on the item root in XML are not
        // applied.
        val itemView = LayoutInflater.from(mActivity).inflate(
            RUtil.getLayoutId(mActivity, "nt_other_login_method_item"),
            null
        )
        return MyViewHolder(itemView, mActivity)
    }

    /**
     * Finds the three row views once, when the holder is created.
     */
    class MyViewHolder(itemView: View, activity: Activity) : RecyclerView.ViewHolder(
        itemView
    ) {
         val mItemLinearLayout: LinearLayout = itemView.findViewById(
            RUtil.getViewId(activity, "nt_other_login_method_ll")
        )
         val mIconImageView: ImageView = itemView.findViewById(
            RUtil.getViewId(activity, "nt_other_login_icon")
        )
         val mLoginMethodTextView: TextView = itemView.findViewById(
            RUtil.getViewId(activity, "nt_other_login_tv")
        )

    }

}
