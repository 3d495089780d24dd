/*
 * Receives integer payment result codes from PayManager, such as 200, 8010 and 2110.
 */
package pay

interface PayResultListener {
    fun onPayResult(resultCode: Int)
}
