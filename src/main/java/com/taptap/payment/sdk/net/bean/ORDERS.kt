/*
 * Holds kotlinx.serialization models for order request and response bodies, grouped under ORDERS
 * by operation: create, get, query unfinished, authorize, pay, init, finish and close. The generic
 * REQUEST and RESPONSE classes take a type argument for the payment-method payload. The caller
 * picks one of the PARAMS classes as that argument, and it is encoded or decoded under the
 * "params" key. Most responses extend PURCHASE, so they carry its serialized fields plus their
 * own. SerialName annotations map the Kotlin property names to snake_case JSON keys. A lateinit
 * property has no initializer, so decoding fails when its key is absent.
 */
package com.taptap.payment.sdk.net.bean

import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * ORDERS and several nested classes only group types and hold no fields.
 */
class ORDERS {
    class PARAMS {
        @Serializable
        open class STRIPE {
            @SerialName("customer")
            var customer: String? = null

            @SerialName("ephemeral_key")
            var ephemeralKey: String? = null

            @SerialName("payment_intent")
            var paymentIntent: String? = null

            /**
             * The property name stays as it is and maps the "payment_intent_id" key.
             */
            @SerialName("payment_intent_id")
            var paymentIntenId: String? = null

            @SerialName("publishable_key")
            var publishableKey: String? = null

            @Serializable
            open class CARD : STRIPE()

        }

        /**
         * There are no SerialName annotations here, so the JSON keys are the property names
         * verbatim, including "clientId".
         */
        @Serializable
        class PAYPAL {
            var id: String? = null

            var link: String? = null

            var clientId: String? = null
        }

        /**
         * The constructor properties have defaults, which makes both keys optional when decoding;
         * a missing key leaves the property null.
         */
        @Serializable
        class BRAINTREE(
            @SerialName("client_token")
            var clientToken: String? = null,//客户端token
            var error: String? = null,
        )

        class ALIPAY {
            @Serializable
            class PLUS {

                // plus 数据
                @Serializable
                class PARAMS {
                    /**
                     * Both properties are lateinit with no default, so decoding requires
                     * "return_url" and "method".
                     */
                    @SerialName("return_url")
                    lateinit var returnUrl: String
                    lateinit var method: String
                }

                // plus 数据
                @Serializable
                class CONTENT {
                    var error: String? = null

                    @SerialName("msg")
                    var message: String? = null

                    @SerialName("schema_url")
                    var schemaUrl: String? = null

                    @SerialName("applink_url")
                    var applinkUrl: String? = null

                    @SerialName("normal_url")
                    var normalUrl: String? = null

                    // Prefers the applink URL, falling back to the normal URL
                    fun get(): String? = applinkUrl ?: normalUrl
                }
            }
        }

        // region params
        @Serializable
        class GENERIC {

            /**
             * This has the same required keys as ALIPAY.PLUS.PARAMS.
             */
            @Serializable
            class PARAMS {
                @SerialName("return_url")
                lateinit var returnUrl: String

                @SerialName("method")
                lateinit var method: String
            }

            @Serializable
            class CONTENT {

                var error: String? = null

                @SerialName("msg")
                var message: String? = null

                @SerialName("schema_url")
                var schemaUrl: String? = null

                @SerialName("applink_url")
                var applinkUrl: String? = null

                @SerialName("normal_url")
                var normalUrl: String? = null

                @SerialName("payment_url")
                var paymentUrl: String? = null

                // First available of the app link, normal and payment URLs
                fun get(): String? {
                    // For example, with applinkUrl null, normalUrl "a" and paymentUrl "b", the
                    // result is "a". The result is null only when all three are null.
                    return applinkUrl ?: normalUrl ?: paymentUrl
                }
            }
        }
        // endregion
    }

    /**
     * The type parameter is named PARAMS, so inside this class PARAMS means the type argument, not
     * ORDERS.PARAMS.
     */
    @Serializable
    open class REQUEST<PARAMS> {
        @SerialName("goods_open_id")
        lateinit var item: String
        lateinit var provider: String
        lateinit var method: String
        @SerialName("method_type")
        lateinit var methodType: String
        @SerialName("method_hash")
        var methodHash: String? = null
        var price: String? = null
        // Always sent and expected, even though it defaults to a single item.
        @Required
        var quantity: Int = 1
        @SerialName("device_data")
        var deviceData: String? = null
        /**
         * This is serialized with the serializer of whatever type argument the caller supplies,
         * such as PARAMS.STRIPE.
         */
        var params: PARAMS? = null
    }

    @Serializable
    open class RESPONSE<T> : PURCHASE() {
        /**
         * The server's "params" object is exposed as content, typed by T.
         */
        @SerialName("params")
        var content: T? = null
    }

    class CREATE {
        /**
         * This adds the optional extra field to the shared request fields.
         */
        @Serializable
        class REQUEST<PARAMS> : ORDERS.REQUEST<PARAMS>() {
            var extra: String? = null
        }

        @Serializable
        class RESPONSE<T> : ORDERS.RESPONSE<T>()
    }

    class GET {

        @Serializable
        class REQUEST {
            @SerialName("order_id")
            lateinit var id: String
        }

        @Serializable
        class RESPONSE : PURCHASE()
    }

    class QUERY_UNFINISHED {

        @Serializable
        class REQUEST {
            @SerialName("client_id")
            lateinit var clientId: String

            @SerialName("open_id")
            lateinit var openId: String
        }

        @Serializable
        class RESPONSE {
            /**
             * The property name stays as it is; a response without "list" fails to decode.
             */
            @SerialName("list")
            lateinit var unfinisedPURCHASEList: List<PURCHASE>
        }
    }

    class AUTHORIZE {

        @Serializable
        class REQUEST<T> {

            @SerialName("order_id")
            lateinit var id: String

            /**
             * Pass one of the nested PARAMS classes as T so that the nonce is sent under "params".
             */
            var params: T? = null

            // Payment-method parameters, each carrying the nonce to authorize with
            class PARAMS {
                @Serializable
                class GENERIC() {
                    lateinit var nonce: String
                }

                @Serializable
                class BRAINTREE {
                    lateinit var nonce: String
                }

                @Serializable
                class STRIPE {
                    lateinit var nonce: String
                }

                @Serializable
                class ALIPAY {
                    lateinit var nonce: String
                }

                @Serializable
                class ALIPAYPLUS {
                    lateinit var nonce: String
                }
            }
        }

        /**
         * Unlike ORDERS.RESPONSE, this maps "params" to a property named params rather than
         * content.
         */
        @Serializable
        class RESPONSE<T : Any?> : PURCHASE() {

            var params: T? = null

            class PARAMS {

                @Serializable
                class BRAINTREE {
                    var error: String? = null
                }

                @Serializable
                class ALIPAY {
                    var error: String? = null

                    @SerialName("msg")
                    var message: String? = null
                }

                @Serializable
                class ALIPAYPLUS {
                    var error: String? = null

                    @SerialName("msg")
                    var message: String? = null
                }

                @Serializable
                class GENERIC {
                    var error: String? = null

                    @SerialName("msg")
                    var message: String? = null
                }

                @Serializable
                class STRIPE {
                    var error: String? = null

                    @SerialName("msg")
                    var message: String? = null
                }
            }
        }
    }

    class PAY {
        @Serializable
        class REQUEST<T> {
            /**
             * Because id has a default, it is optional on decode. Under Json's default settings,
             * an id left as the empty string is also omitted on encode.
             */
            @SerialName("order_id")
            var id: String = ""

            @SerialName("provider")
            lateinit var provider: String

            @SerialName("method")
            lateinit var method: String

            @SerialName("method_type")
            lateinit var methodType: String

            @SerialName("method_hash")
            var methodHash: String? = null

            /**
             * As in AUTHORIZE, the payload type is chosen by the caller's type argument.
             */
            var params: T? = null
        }

        @Serializable
        class RESPONSE<T> : ORDERS.RESPONSE<T>()
    }

    @Serializable
    class INIT {
        class REQUEST(
            val itemID: String,
            val quantity: Int = 1,
            val extra: String,
            val price: PRICE = PRICE(),
            val region: REGION = REGION(),
        )

        /**
         * order_id, order_token and purchase_token are required. region and order_status fall back
         * to their defaults when absent.
         */
        @Serializable
        class RESPONSE(
            @SerialName("order_id") val orderID: String,
            @SerialName("order_token") val orderToken: String,
            @SerialName("purchase_token") val purchaseToken: String,
            val region: REGION? = REGION(),
            @SerialName("order_status") val status: String? = "",
        )
    }

    class FINISH {
        /**
         * This needs the same three keys that INIT.RESPONSE decodes, and all three must be set
         * before encoding.
         */
        @Serializable
        class REQUEST {
            @SerialName("order_id")
            lateinit var id: String

            @SerialName("order_token")
            lateinit var orderToken: String

            @SerialName("purchase_token")
            lateinit var purchaseToken: String
        }

        // All serialized fields are inherited from PURCHASE.
        @Serializable
        class RESPONSE : PURCHASE()
    }

    class CLOSE {
        /**
         * CLOSE defines only a request, identified by order ID.
         */
        @Serializable
        class REQUEST {
            @SerialName("order_id")
            lateinit var id: String
        }
    }
}
