/*
 * Holds the uniqueCode and type read from a scanned QR payload.
 */
package com.calvero.client.website.user.qr

class ScanResult {
    var uniqueCode: String = ""
    var type: Int = 0
}
