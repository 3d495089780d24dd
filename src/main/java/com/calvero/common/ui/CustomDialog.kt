/*
 * Builds a Dialog whose content view, size and outside-touch behavior are set through a fluent
 * nested Builder. Each Builder setter stores a value and returns the same Builder. create() passes
 * the Builder to a private constructor, which copies the context, width, height, outside-touch
 * flag and view; the themed Dialog constructor is used only when a theme was set. The dialog
 * applies these values in onCreate: it sets the content view and the outside-touch flag, then
 * centers the window and writes the width and height into its layout attributes. withLayout must
 * be called before create(), because the constructors read the Builder's lateinit view.
 */
package com.calvero.common.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.calvero.common.utils.DeviceUtils2

class CustomDialog: Dialog {

    private val context: Context
    private var height = 0
    private var width = 0
    private var canceledOnTouchOutside = false
    private lateinit var mView: View

    /**
     * Width, height and the outside-touch flag are copied as plain values, so Builder changes to
     * them after create() do not affect this dialog.
     */
    private constructor(builder: Builder) : super(builder.context) {
        context = builder.context
        height = builder.height
        width = builder.width
        canceledOnTouchOutside = builder.canceledOnTouchOutside
        mView = builder.view
    }

    private constructor(builder: Builder, themeResId: Int) : super(builder.context, themeResId) {
        context = builder.context
        width = builder.width
        height = builder.height
        canceledOnTouchOutside = builder.canceledOnTouchOutside
        mView = builder.view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mView)
        setCanceledOnTouchOutside(canceledOnTouchOutside)
        // With no window there is nothing to size, so the method returns after the content view
        // and outside-touch flag are already set.
        val win = this.window ?: return
        try {
            val params = win.attributes
            params.gravity = Gravity.CENTER
            // Each value is either a pixel size or ViewGroup.LayoutParams.MATCH_PARENT from the
            // Builder; it stays 0 if no Builder setter changed it.
            params.height = height
            params.width = width
            win.attributes = params
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    class Builder(context: Context) {

        val context: Context
        var height = 0
        var width = 0
        var canceledOnTouchOutside = false
        lateinit var view: View
        /**
         * -1 means no theme was chosen, and create() then uses the unthemed constructor.
         */
        private var themeResId = -1
        private val density: Float
        private var keyListener: DialogInterface.OnKeyListener? = null
        private var clickListener: DialogInterface.OnClickListener? = null
        private var secondClickListener: DialogInterface.OnClickListener? = null

        init {
            // The cast requires the context to be an Activity; any other Context throws
            // ClassCastException here.
            density = DeviceUtils2.getScreenDensity(context as Activity)
            this.context = context
        }

        fun create(): CustomDialog {
            return if (themeResId != -1) CustomDialog(this, themeResId) else CustomDialog(this)
        }

        fun withCanceledOnTouchOutside(d: Boolean): Builder {
            this.canceledOnTouchOutside = d
            return this
        }

        fun withHeightResource(i: Int): Builder {
            // Example: a dimension of 100 px with density 3.0 gives 100 * 3.0 + 0.5 = 300.5, which
            // toInt truncates to 300.
            this.height = (context.resources.getDimensionPixelOffset(i) * density + 0.5f).toInt()
            return this
        }

        fun withHeightPercent(d: Double): Builder {
            // Example: a real screen height of 2400 px with d = 0.5 gives 1200; fractional
            // products are truncated, not rounded.
            this.height = (DeviceUtils2.getRealScreenHeight(context) * d).toInt()
            return this
        }

        fun withMatchParentHeight(): Builder {
            this.height = ViewGroup.LayoutParams.MATCH_PARENT
            return this
        }

        fun withHeight(b1: Int): Builder {
            this.height = b1
            return this
        }

        fun withSecondClickListener(j: DialogInterface.OnClickListener?): Builder {
            this.secondClickListener = j
            return this
        }

        fun withKeyListener(h1: DialogInterface.OnKeyListener?): Builder {
            this.keyListener = h1
            return this
        }

        fun withClickListener(i: DialogInterface.OnClickListener?): Builder {
            this.clickListener = i
            return this
        }

        fun withTheme(f: Int): Builder {
            this.themeResId = f
            return this
        }

        fun withLayout(layoutId: Int): Builder {
            // Inflating with a null parent ignores the root's layout_ attributes, so the dialog's
            // size comes only from width and height.
            val inflate: View = LayoutInflater.from(context).inflate(layoutId, null)
            view = inflate
            return this
        }

        fun withWidthResource(i: Int): Builder {
            this.width = (context.resources.getDimensionPixelOffset(i) * density + 0.5f).toInt()
            return this
        }

        fun withWidthPercent(d: Double): Builder {
            this.width = (DeviceUtils2.getRealScreenWidth(context) * d).toInt()
            return this
        }

        fun withMatchParentWidth(): Builder {
            this.width = ViewGroup.LayoutParams.MATCH_PARENT
            return this
        }

        fun withWidth(c: Int): Builder {
            this.width = c
            return this
        }
    }

}
