/*
 * Fetches an SLF4J logger by name from LoggerFactory.
 */
package app.log

import org.slf4j.Logger
import org.slf4j.LoggerFactory

fun getLogger2(name: String): Logger = LoggerFactory.getLogger(name)
