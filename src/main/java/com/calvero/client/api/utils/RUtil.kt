/*
 * Looks up resource ids by name at runtime. Each typed helper passes its resource type to
 * getResIdentifier, which searches only context.packageName through Resources.getIdentifier and
 * returns 0 when nothing matches.
 */
package com.calvero.client.api.utils

import android.content.Context
import kotlin.jvm.JvmStatic

object RUtil {
    @JvmStatic
    fun getAnimId(context: Context, name: String?): Int {
        return getResIdentifier(context, name, "anim")
    }

    @JvmStatic
    fun getDimen(context: Context, name: String?): Float {
        // The id is not checked, so an unknown name passes 0 and getDimension throws
        // Resources.NotFoundException to the caller.
        return (context.resources.getDimension(getDimenId(context, name)))
    }

    @JvmStatic
    fun getDimenId(context: Context, name: String?): Int {
        return getResIdentifier(context, name, "dimen")
    }

    @JvmStatic
    fun getDrawableId(context: Context, name: String?): Int {
        return getResIdentifier(context, name, "drawable")
    }

    @JvmStatic
    fun getLayoutId(context: Context, name: String?): Int {
        return getResIdentifier(context, name, "layout")
    }

    /**
     * A result of 0 means not found. Only getDimen and getString use the id themselves, and the
     * other helpers return it to the caller unchecked.
     */
    private fun getResIdentifier(context: Context, name: String?, type: String?): Int {
        return context.resources.getIdentifier(name, type, context.packageName)
    }

    @JvmStatic
    fun getString(context: Context, name: String?): String {
        // Unlike getDimen, a failed lookup here is caught and returns "".
        try {
            return context.resources.getString(getStringId(context, name))
        } catch (e: Exception) {
            return ""
        }
    }

    @JvmStatic
    fun getStringId(context: Context, name: String?): Int {
        return getResIdentifier(context, name, "string")
    }

    @JvmStatic
    fun getStyleId(context: Context, name: String?): Int {
        return getResIdentifier(context, name, "style")
    }

    @JvmStatic
    fun getViewId(context: Context, name: String?): Int {
        return getResIdentifier(context, name, "id")
    }

    @JvmStatic
    fun getXmlId(context: Context, name: String?): Int {
        return getResIdentifier(context, name, "xml")
    }

    fun getColorId(context: Context, name: String?): Int {
        return getResIdentifier(context, name, "color")
    }
}
