/*
 * Declares calling an extension method by name with optional args, callback and extra, plus a
 * check whether a name is supported.
 */
package com.calvero.client.api

import com.calvero.client.api.callback.GenericCallBack

interface IExtend {
    fun callMethod(methodName: String, args: Any?, callback: GenericCallBack?, extra: String?): Any?
    fun isMethodSupport(methodName: String): Boolean
}
