package com.taptap.payment.sdk.net.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class IMAGE {
    var url: String? = null

    @SerialName(value = "medium_url")
    var mediumUrl: String? = null

    @SerialName(value = "original_url")
    var originalUrl: String? = null

    @SerialName(value = "original_format")
    var mOriginFormat: String? = null

    @SerialName(value = "gif_url")
    var mGifUrl: String? = null
    var width = 0
    var height = 0

    @SerialName(value = "color")
    var textColor: String? = null

    @SerialName(value = "original_size")
    var originalSize = 0
    var colorMode: String? = null
    var alt: String? = null

    /**
     * lastLoadedUrl is serialized but left out of both equals and hashCode, so two images that
     * differ only here compare equal.
     */
    @SerialName(value = "last_loaded_url")
    var lastLoadedUrl: String? = null
    /**
     * Compares the same eleven properties that hashCode mixes, so equal objects always get equal
     * hashes. The three Int fields are checked first.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) {
            return true
        }
        if (o !is IMAGE) {
            return false
        }
        if (width != o.width) {
            return false
        }
        if (originalSize != o.originalSize) {
            return false
        }
        if (height != o.height) {
            return false
        }
        // Each nullable pair matches when both are null or both hold equal strings.
        if (if (url != null) url != o.url else o.url != null) {
            return false
        }
        if ((if (mediumUrl != null) mediumUrl != o.mediumUrl else o.mediumUrl != null)
        ) {
            return false
        }
        if (if (colorMode != null) colorMode != o.colorMode else o.colorMode != null) {
            return false
        }
        if ((if (originalUrl != null) originalUrl != o.originalUrl else o.originalUrl != null)
        ) {
            return false
        }
        if (if (textColor != null) textColor != o.textColor else o.textColor != null) {
            return false
        }
        if ((if (mOriginFormat != null) mOriginFormat != o.mOriginFormat else o.mOriginFormat != null)
        ) {
            return false
        }
        if ((if (mGifUrl != null) mGifUrl != o.mGifUrl else o.mGifUrl != null)) {
            return false
        }
        return if (alt != null) alt == o.alt else o.alt == null
    }

    /**
     * Folds the fields in a fixed order with multiplier 31, counting nulls as 0. For an image with
     * only width 2 and height 3 set, the value runs 2, then 65, then 2015; four more zero fields
     * multiply in after that, ending at 1860894815. Int overflow wraps.
     */
    override fun hashCode(): Int {
        var result = url?.hashCode() ?: 0
        result = 31 * result + (mediumUrl?.hashCode() ?: 0)
        result = 31 * result + (originalUrl?.hashCode() ?: 0)
        result = 31 * result + (mOriginFormat?.hashCode() ?: 0)
        result = 31 * result + (mGifUrl?.hashCode() ?: 0)
        result = 31 * result + width
        result = 31 * result + height
        result = 31 * result + (textColor?.hashCode() ?: 0)
        result = 31 * result + originalSize
        result = 31 * result + (colorMode?.hashCode() ?: 0)
        result = 31 * result + (alt?.hashCode() ?: 0)
        return result
    }

    /**
     * Always returns 0, whatever the field values.
     */
    fun describeContents(): Int {
        return 0
    }


    /**
     * Only the three URL fields are printed, so distinct images can print identically.
     */
    override fun toString(): String {
        return "Image(url=$url, mediumUrl=$mediumUrl, originalUrl=$originalUrl)"
    }


}
