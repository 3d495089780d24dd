package model

/**
 * Answer to an order request (function/trade/create, pout/supplement/order/create). code 0 means
 * the order was created; any other value is the error code. platTradeNo is the platform's order id.
 */
class PayResult {
    var code: Int = 0
    var platTradeNo: String = ""
    var channelTradeNo: String = ""
    var extInfo: String = ""
    var remark: String = ""
}
