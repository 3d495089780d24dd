/*
 * Reads a stream line by line as a Callable, so it can run on an executor, and returns every line
 * followed by mAppendText, including the last one.
 */
package com.calvero.client.nettool.util

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.util.concurrent.Callable

/**
 *   读取输入流的全部内容
 */
class StreamReadTask(
        val stream: InputStream?,
        /**
         *  结果的后缀，用于拼接换行符
         */
        val mAppendText:String
        ):Callable<String>{
    override fun call(): String {
        val reader = BufferedReader(InputStreamReader(stream))
        val result = StringBuilder()

        var line: String?
        try {
            // readLine strips line terminators, so "a\nb" read with mAppendText "\n" becomes
            // "a\nb\n".
            while (reader.readLine().also { line = it } != null) {
                result.append(line)
                result.append(mAppendText)
            }
        } finally {
            // Both the reader and the stream are closed even when reading throws.
            reader.close()
            if (stream != null) {
                stream.close()
            }
        }
        return result.toString()
    }
}
