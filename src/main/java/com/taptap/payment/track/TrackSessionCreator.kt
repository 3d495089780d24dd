/*
 * Generates a random UUID string as a session id, keeps it in sessionId and returns it.
 */
package com.taptap.payment.track

import java.util.UUID

object TrackSessionCreator {

  private var sessionId: String = ""

  fun createSessionId(): String {
    val uuid = UUID.randomUUID()
    val uuidTemp = uuid.toString()
    sessionId = uuidTemp
    return uuidTemp
  }

}
