package com.calvero.client.core.service

import com.calvero.client.core.entity.ConfigInfo

/**
 * App config (uout/appExt/getAppExtInfo) loaded: code 200 with the parsed config.
 */
interface ConfigCallBack {
    fun onConfigLoaded(code: Int, info: ConfigInfo?)
}
