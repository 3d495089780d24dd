package com.calvero.client.website.sdk

import com.calvero.client.website.sdk.entity.AgreementInfo

/**
 * 协议信息回调
 */
interface AgreementInfoCallback {
    /**
     * @param code 结果码
     * @param agreementInfo 协议信息，获取失败时为 null
     */
    fun onAgreementInfo(code: Int, agreementInfo: AgreementInfo?)

}
