/*
 * Animates a view between sizes by sliding it. A pre-draw listener compares the current size with
 * the last recorded one. On a change it starts a translation animation and cancels that frame. The
 * recorded size and the running animation live in local variables shared by the listener and the
 * animation callbacks. While an animation runs, size changes are skipped. When the animation ends,
 * it puts back the translation and layout width and height saved before it began.
 */
package com.taptap.payment.sdk.animation

import android.content.res.Configuration
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.Transformation
import kotlin.math.abs

/** slide变化：监听view尺寸的变化，然后使用slide的方式变化
 *
 * 本方法原理是使用动画，动画执行期间通过translation做位移
 *
 * 在动画结束之后把translation和布局宽高设置成动画开始前的值
 *
 * 这里有处理横竖屏切换的旋转View带来的问题：竖屏只在纵向滑动，横屏只在横向滑动*/
internal fun View.slideWithOrientation(duration: Long) {
    val view = this
    var oldWidth = view.width
    var oldHeight = view.height
    // Non-null while a slide runs, so every frame in that time draws unchanged.
    var animation: Animation? = null
    viewTreeObserver.addOnPreDrawListener(object :
        ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            if (null != animation) {
                return true
            }
            val newWidth = view.width
            val newHeight = view.height
            var widthDiff = newWidth - oldWidth
            var heightDiff = newHeight - oldHeight
            if (widthDiff == 0 && heightDiff == 0) {
                return true
            }

            // Portrait keeps only the vertical change, and area is then counted with the new
            // width. Landscape keeps only the horizontal change, and area is then counted with the
            // new height.
            when (view.resources.configuration.orientation) {
                Configuration.ORIENTATION_PORTRAIT -> {
                    oldWidth = newWidth
                    widthDiff = 0
                }
                Configuration.ORIENTATION_LANDSCAPE -> {
                    oldHeight = newHeight
                    heightDiff = 0
                }
                else -> {}
            }

            val tempX = view.translationX
            val tempY = view.translationY
            val tempWidth = view.layoutParams.width
            val tempHeight = view.layoutParams.height
            // Positive means growing and negative means shrinking. For example, portrait 1080x400
            // to 1080x600 gives 216000, so the grow branch runs.
            val area = newWidth * newHeight - oldWidth * oldHeight
            val slide = object : Animation() {
                // Set on end so that frames applied after onAnimationEnd cannot overwrite the
                // restored translation.
                var isRealEnd = false
                override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                    if (isRealEnd) {
                        return
                    }
                    when {
                        // For example, with no orientation and width doubling while height halves,
                        // nothing moves.
                        area == 0 -> {
                            return
                        }
                        // 缩小
                        area < 0 -> {
                            // Shrinking: the offset runs from 0 to the size change. For example,
                            // height 600 to 400 moves translationY from 0 to 200.
                            view.translationX = abs(widthDiff * interpolatedTime)
                            view.translationY = abs(heightDiff * interpolatedTime)
                        }
                        // 变大
                        else -> {
                            // Growing: the offset starts at the full change and reaches 0. For
                            // example, height 400 to 600 moves translationY from 200 to 0.
                            view.translationX = widthDiff * (1 - interpolatedTime)
                            view.translationY = heightDiff * (1 - interpolatedTime)
                        }
                    }
                }
            }
            slide.duration = duration
            slide.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationEnd(endedAnimation: Animation?) {
                    slide.isRealEnd = true
                    animation = null
                    // Restoring the saved params lets the view settle at its new size. That size
                    // already equals the recorded one, so no new slide starts.
                    view.translationX = tempX
                    view.translationY = tempY
                    view.layoutParams = view.layoutParams.apply {
                        width = tempWidth
                        height = tempHeight
                    }
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }

            })
            animation = slide
            //触发动画执行
            view.startAnimation(slide)

            if (area < 0) {
                // While shrinking, the view is held at its old size until onAnimationEnd restores
                // the saved params.
                view.layoutParams = view.layoutParams.apply {
                    width = oldWidth
                    height = oldHeight
                }
            } else {
                // Growing: shift by the full change now, matching the first animated frame.
                view.translationX += widthDiff
                view.translationY += heightDiff
            }
            oldWidth = newWidth
            oldHeight = newHeight
            // Returning false cancels this frame, so the unshifted new layout is never drawn.
            return false
        }
    })
}
