/*
 * Builds a new CommonService on every invoke, so calls never share an instance.
 */
package com.calvero.client.inner

import com.calvero.client.core.service.CommonService

private object ChannelManagerCommonServiceProvider : () -> CommonService {
    override fun invoke(): CommonService = CommonService()
}
