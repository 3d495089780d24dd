/*
 * Holds a fixed bracketed tag string as a shared compile-time constant.
 */
package com.calvero.client.ui.activecode

object LoginCodeTag {
    const val TAG: String = "[LoginCodeManager]"
}
