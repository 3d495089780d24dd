/*
 * Nests request and response bodies for listing regions and for updating the chosen region by id.
 */
package com.taptap.payment.sdk.net.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

class REGIONS {

    class LIST {
        @Serializable
        class RESPONSE {
            @SerialName("regions")
            lateinit var regions: MutableList<REGION>
        }
    }

    class UPDATE {
        @Serializable
        class REQUEST {
            @SerialName("region_id")
            var region:String = ""
        }

        @Serializable
        class RESPONSE ()
    }
}
