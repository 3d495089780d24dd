package com.calvero.client.api.entity

/**
 * Fields start as empty strings and zero, never null.
 */
class CbtActivityInfo {
    //uid
    var uid = ""

    //卡密
    var code = ""

    //点券数量
    var amount = 0.0
}
