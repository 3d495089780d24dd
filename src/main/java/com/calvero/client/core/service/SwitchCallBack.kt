package com.calvero.client.core.service

import com.calvero.client.core.entity.SwitchInfo

/**
 * Remote switch info (uout/info/get/switchInfo/v2) loaded: the code and the parsed switches.
 */
interface SwitchCallBack {
    fun onSwitchLoaded(code: Int, info: SwitchInfo?)
}
