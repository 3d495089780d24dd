package com.calvero.client.core.service

import com.calvero.client.core.entity.AuthUser
import org.json.JSONObject

/**
 * Result of AuthService's channel login: the parsed account with the raw result JSON, or the
 * failure code and message.
 */
interface ResponseCallBack {
    fun onSuccess(result: AuthUser, data: JSONObject?)

    fun onFailed(code: Int, msg: String)
}
