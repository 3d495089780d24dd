package com.calvero.client.ui.share

/**
 * Both fields default to empty; ShareAdapter skips setting an icon when iconName is empty.
 */
class ShareChannel {
    /**
     * Channel name
     */
    var name: String = ""

    /**
     * Drawable resource name of the channel icon
     */
    var iconName: String = ""
}
