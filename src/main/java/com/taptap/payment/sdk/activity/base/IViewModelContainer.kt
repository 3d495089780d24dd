/*
 * Marks a screen that owns a ViewModelContainer of view model arguments.
 */
package com.taptap.payment.sdk.activity.base

interface IViewModelContainer {
    val viewModelContainer: ViewModelContainer
}
