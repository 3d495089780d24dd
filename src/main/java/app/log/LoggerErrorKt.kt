package app.log

import app.log.Logger

/**
 * When message is null, the text names the exception's Kotlin class instead.
 */
inline fun Logger.logError(exception: Throwable) =
    error(exception.message ?: "Exception of type ${exception::class}", exception)
