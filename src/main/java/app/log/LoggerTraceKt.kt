/*
 * Exposes the logger's trace-enabled check as a read-only property.
 */
package app.log

import org.slf4j.Logger

inline val Logger.isTraceEnabled: Boolean
    get() = isTraceEnabled()
