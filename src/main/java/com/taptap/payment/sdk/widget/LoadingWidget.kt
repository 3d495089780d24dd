/*
 * Shows a looping Lottie loading animation, a refresh button or the container's own content, as
 * chosen by switchState. The layout is inflated into this FrameLayout, so its loading and refresh
 * views sit among the children. Each state first makes all children visible or gone, then sets
 * those two views. The animation stops whenever loading ends and when the view leaves the window.
 */
package com.taptap.payment.sdk.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.children
import com.airbnb.lottie.LottieAnimationView
import com.taptap.payment.sdk.R

/**
 * 页面加载组件
 */
class LoadingWidget @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val rootView: View
    private val refresh: TextView
    private val loading: LottieAnimationView

    init {
        // Attaching with true makes inflate return this widget itself, so rootView is this widget
        // and the lookups search its whole subtree.
        rootView =
            LayoutInflater.from(context).inflate(R.layout.loading_widget_layout, this, true)
        refresh = rootView.findViewById(R.id.refresh)
        loading = rootView.findViewById(R.id.loading)

        layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // repeat forever
        loading.repeatCount = -1
    }

    fun setRefreshListener(listener: () -> Unit) {
        // Only one listener is kept, and a later call replaces the earlier one.
        refresh.setOnClickListener { listener() }
    }

    fun switchState(pageState: PageState) {
        when (pageState) {
            is PageState.Loading -> showLoading()
            is PageState.Failed -> showFailed()
            is PageState.Completed -> showCompleted()
        }
    }

    private fun showCompleted() {
        // Child views added by callers become visible here, and the two state views are hidden
        // right after.
        children.forEach { it.visibility = View.VISIBLE }
        loading.cancelAnimation()
        loading.visibility = View.GONE
        refresh.visibility = View.GONE
    }

    private fun showFailed() {
        children.forEach { it.visibility = View.GONE }
        loading.cancelAnimation()
        loading.visibility = View.GONE
        refresh.visibility = View.VISIBLE
    }

    private fun showLoading() {
        children.forEach { it.visibility = View.GONE }
        loading.playAnimation()
        loading.visibility = VISIBLE
        refresh.visibility = View.GONE
    }

    override fun onDetachedFromWindow() {
        loading.cancelAnimation()
        super.onDetachedFromWindow()
    }

    sealed class PageState {
        object Loading : PageState()
        object Failed : PageState()
        object Completed : PageState()
    }
}
