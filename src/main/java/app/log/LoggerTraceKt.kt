package app.log

import app.log.Logger

/**
 * Property form of isTraceEnabled(), evaluated again on every read.
 */
inline val Logger.isTraceEnabled: Boolean
    get() = isTraceEnabled()
