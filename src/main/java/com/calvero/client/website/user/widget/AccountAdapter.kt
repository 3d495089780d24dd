/*
 * Shows saved accounts as list rows, each with a login-type icon, user name and formatted last
 * login time, inflating layouts and finding views by resource name through RUtil. Row views are
 * recycled: the first bind of a new view caches its children in a ViewHolder kept in the view tag.
 * Position 0 is special: its corner button is smaller, shows an "up" image, and tapping it asks
 * the listener to add an account. On other rows that button deletes the account from the database
 * and from the shared list. Tapping any row stamps and saves its update time before calling the
 * listener.
 */
package com.calvero.client.website.user.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.calvero.client.api.utils.RUtil
import com.calvero.client.website.user.db.Account
import com.calvero.client.website.user.db.DBHelper
import com.calvero.client.website.utils.InputValidator
import com.calvero.client.website.utils.UiUtil
import com.calvero.common.utils.DateTimeUtils

/**
 * The caller's list is changed in place by deletions. Each new row is sized to the parent layout's
 * current width and height.
 */
class AccountAdapter(
    private val mContext: Context,
    private val mAccountList: MutableList<Account?>,
    private val mParentLinearLayout: LinearLayout
) : BaseAdapter() {

    private var listener: OnAccountActionListener? = null
    /**
     * Passed straight to setBounds, so the clock icon is 23 by 23 pixels.
     */
    private val iconSize: Int = 23

    interface OnAccountActionListener {
        fun onAddAccount()
        fun onItemClick(view: View, position: Int)
    }

    override fun getCount(): Int = mAccountList.size

    override fun getItem(position: Int): Account? = mAccountList[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView

        if (convertView == null) {
            // Runs only when there is no recycled view, so the lookups below happen once per row
            // view.
            convertView = View.inflate(mContext, RUtil.getLayoutId(mContext, "nt_last_account_list_item"), null)
            val holder = ViewHolder()
            val linearLayout: LinearLayout = convertView.findViewById(RUtil.getViewId(mContext, "nt_last_account_list_ll"))
            // The size is read when the row is created, so a recycled row keeps the parent size
            // from that moment.
            linearLayout.layoutParams = LinearLayout.LayoutParams(mParentLinearLayout.width, mParentLinearLayout.height)

            holder.logoView = convertView.findViewById(RUtil.getViewId(mContext, "nt_switch_login_type_logo_iv"))
            holder.userIdView = convertView.findViewById(RUtil.getViewId(mContext, "nt_switch_login_user_id_tv"))
            holder.lastLoginTimeView = convertView.findViewById(RUtil.getViewId(mContext, "nt_login_last_login_time_tv"))
            holder.closeLayout = convertView.findViewById(RUtil.getViewId(mContext, "nt_account_list_close"))
            holder.accountLayout = convertView.findViewById(RUtil.getViewId(mContext, "nt_last_account_ll"))
            holder.closeButton = convertView.findViewById(RUtil.getViewId(mContext, "nt_account_list_close_imagebutton"))

            convertView.tag = holder
        }

        val holder = convertView.tag as ViewHolder
        val item = getItem(position)
        // A null slot falls back to login type 0 for the icon, and to a 0 timestamp further down.
        val logo = item?.loginType ?: 0

        holder.logoView?.let {
            UiUtil.setLoginTypeIcon(mContext, logo, it)
        }

        val drawable = ContextCompat.getDrawable(mContext, RUtil.getDrawableId(mContext, "nt_last_time_icon"))
        if (drawable != null) {
            drawable.setBounds(0, 0, iconSize, iconSize)
            holder.lastLoginTimeView?.setCompoundDrawables(drawable, null, null, null)
        }

        // Position 0 gets a 26 by 26 button and every other row 30 by 30, in pixels. Both sizes
        // are set on each bind, so a recycled row never keeps the wrong size.
        holder.closeButton?.layoutParams?.let {
            if (position == 0) {
                it.width = 26
            } else {
                it.width = 30
            }
            if (position == 0) {
                it.height = 26
            } else {
                it.height = 30
            }
        }

        if (position == 0) {
            holder.closeButton?.setImageDrawable(ContextCompat.getDrawable(mContext, RUtil.getDrawableId(mContext, "nt_account_list_up")))
        } else {
            holder.closeButton?.setImageResource(RUtil.getDrawableId(mContext, "nt_account_list_close"))
        }

        holder.userIdView?.text = item?.userName
        holder.lastLoginTimeView?.text = InputValidator.formatLastLoginTime(mContext, item?.lastLoginTime ?: 0L)

        // Click handlers are reassigned on every bind so that a recycled view uses its current
        // position, not the one it was created for.
        holder.accountLayout?.setOnClickListener { view ->
            onAccountClick(position, view)
        }

        holder.closeLayout?.setOnClickListener { view ->
            onDeleteClick(position, view)
        }

        return convertView
    }

    /**
     * For example, tapping the button on row 2 deletes that account by longUid (an empty string if
     * the item is null), removes index 2 and refreshes. Tapping row 0 deletes nothing.
     */
    private fun onDeleteClick(position: Int, view: View) {
        if (position == 0) {
            listener?.onAddAccount()
        } else {
            val accountDao = DBHelper.getInstance(mContext).accountDao()
            accountDao?.deleteByLongUid(mAccountList[position]?.longUid ?: "")
            mAccountList.removeAt(position)
            notifyDataSetChanged()
            if (mAccountList.size == 0) {
                listener?.onAddAccount()
            }
        }
    }

    /**
     * The new time is saved only when the slot is non-null. The listener always gets position 0,
     * whatever row was tapped.
     */
    private fun onAccountClick(position: Int, v: View) {
        val account = mAccountList[position]
        account?.updateTime = DateTimeUtils.now().time

        val accountDao = DBHelper.getInstance(mContext).accountDao()
        if (account != null) {
            accountDao?.update(account)
        }

        listener?.onItemClick(v, 0)
    }

    fun setOnAccountActionListener(listener: OnAccountActionListener?) {
        this.listener = listener
    }

    /**
     * All fields start as null and are filled once, when getView inflates a new row.
     */
    class ViewHolder {
        var logoView: ImageView? = null
        var userIdView: TextView? = null
        var lastLoginTimeView: TextView? = null
        var accountLayout: LinearLayout? = null
        var closeLayout: RelativeLayout? = null
        var closeButton: ImageButton? = null
    }

}
