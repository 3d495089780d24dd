/*
 * Logs a throwable at error level, using its class name as the message when it has none.
 */
package app.log

import org.slf4j.Logger

inline fun Logger.logError(exception: Throwable) =
    error(exception.message ?: "Exception of type ${exception::class}", exception)
