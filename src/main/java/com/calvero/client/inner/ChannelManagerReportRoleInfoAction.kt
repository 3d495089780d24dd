/*
 * Sends roleInfo through the first entry of ChannelManager.payChannels only; when that list is
 * empty, invoking does nothing.
 */
package com.calvero.client.inner

import android.content.Context

internal class ChannelManagerReportRoleInfoAction(
    private val context: Context,
    private val roleInfo: String
) : () -> Unit {
    override fun invoke() {
        ChannelManager.payChannels.takeIf { it.isNotEmpty() }?.get(0)
            ?.reportRoleInfo(context, roleInfo)
    }
}
