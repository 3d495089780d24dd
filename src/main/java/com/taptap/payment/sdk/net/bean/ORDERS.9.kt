package com.taptap.payment.sdk.net.bean

import kotlinx.serialization.Serializable

 class ORDERS {

               class AUTHORIZE {
                    @Serializable
                    class REQUEST<T> {
                              // Payment-method parameters, each carrying the nonce to authorize with
                              class PARAMS {
                                   /**
                                    * Each method's class has the same shape and encodes to one
                                    * object holding a single nonce field.
                                    */
                                   @Serializable
                                   class GENERIC() {
                                        /**
                                         * nonce has no default, so the serializer treats it as
                                         * required. Decoding JSON without "nonce" fails, and
                                         * reading or encoding an instance before nonce is set
                                         * throws.
                                         */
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
               }

}
