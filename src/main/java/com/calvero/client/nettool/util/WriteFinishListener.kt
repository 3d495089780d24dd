package com.calvero.client.nettool.util

/**
 * Told when a block of the network report has been written to the report file.
 */
interface WriteFinishListener {
    fun onWriteFinish()
}
