/*
 * Serializable holder for agreement text: a title, content, privacy policy and user agreement, all
 * nullable.
 */
package com.calvero.client.website.sdk.entity

import java.io.Serializable

class AgreementInfo : Serializable {
  var title: String? = null
  var content: String? = null
  var privacyPolicy: String? = null
  var userAgreement: String? = null

  companion object {
    private const val serialVersionUID = 5058526114013041165L
  }
}
