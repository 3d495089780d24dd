package pay

/**
 * Answer of pout/info/getPointPre: the goods' unit price and the player's platform-point balance.
 * PayManager keeps the latest one for the point payment and recharge screens.
 */
class PriceInfo {
    var price: String = ""
    var point: String = ""
    private var code: Int = 0

    fun setCode(code: Int) {
        this.code = code
    }

    fun getCode(): Int = code
}
