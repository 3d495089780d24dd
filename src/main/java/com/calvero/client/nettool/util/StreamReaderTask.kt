/*
 * Reads an input stream to its end as a Callable, so it can run on an executor, and returns all
 * its lines joined into one string.
 */
package com.calvero.client.nettool.util

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.util.concurrent.Callable

class StreamReaderTask(private val inputStream: InputStream?, private val mAppendText: String) : Callable<String> {
    override fun call(): String {
        val sb = StringBuilder()
        val reader = BufferedReader(InputStreamReader(inputStream))
        try {
            var line: String? = null
            // readLine drops line terminators, so mAppendText follows every line, the last
            // included: input a, b with a newline appended gives "a\nb\n".
            while (reader.readLine().also { line = it } != null) {
                sb.append(line)
                sb.append(mAppendText)
            }
        } finally {
            // The close calls run after the read, whether it completes or an exception ends it.
            reader.close()
            inputStream?.close()
        }
        return sb.toString()
    }
}
