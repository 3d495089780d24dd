/*
 * Base for block codecs that turn a whole byte array into its encoded or decoded form. A subclass
 * supplies encodeBlock, decodeBlock and isInAlphabet, which write into the growable buffer of a
 * fresh Context2. Each encode or decode call feeds the input once and then again with length -1.
 * It then sizes the output from the buffered count and drains it through readResults, which
 * releases the buffer once everything is read.
 */
package com.calvero.common.utils

abstract class BaseNCodec protected constructor(
    private val unitBytes: Int,
    private val unitSize: Int,
    lineLength: Int,
    private val lineSeparatorLength: Int,
    private val specialByte: Byte = PAD_DEFAULT,
) {
    /**
     * Mutable per-call state; this class itself touches only buffer, pos, readPos and eof, where
     * pos is the write end and readPos is the next byte to hand out.
     */
    class Context2 {
        var ibitWorkArea = 0
        var lbitWorkArea = 0L
        var buffer: ByteArray? = null
        var pos = 0
        var readPos = 0
        var currentLinePos = 0
        var modulus = 0
        var eof = false
    }

    private val padByte: Byte = PAD_DEFAULT
    /**
     * Rounded down to whole units, and zero unless both lengths are positive; for example,
     * lineLength 75 with unitSize 4 gives 72.
     */
    private val lineLength: Int = if (lineLength > 0 && lineSeparatorLength > 0) {
        lineLength / unitSize * unitSize
    } else {
        0
    }

    abstract fun decodeBlock(input: ByteArray, offset: Int, length: Int, context: Context2)
    abstract fun encodeBlock(input: ByteArray, offset: Int, length: Int, context: Context2)
    protected abstract fun isInAlphabet(value: Byte): Boolean

    fun available(context: Context2): Int =
        if (context.buffer != null) context.pos - context.readPos else 0

    protected fun containsAlphabetOrPad(data: ByteArray?): Boolean {
        if (data == null) {
            return false
        }
        for (value in data) {
            if (specialByte == value || isInAlphabet(value)) {
                return true
            }
        }
        return false
    }

    fun decode(input: ByteArray?): ByteArray? {
        if (input == null) {
            return null
        }
        val context = Context2()
        decodeBlock(input, 0, input.size, context)
        // The second call, with length -1, comes after all real data so the block method sees the
        // end of input.
        decodeBlock(input, 0, -1, context)

        val output = ByteArray(context.pos)
        readResults(output, 0, output.size, context)
        return output
    }

    fun encode(input: ByteArray?): ByteArray? {
        if (input == null) {
            return null
        }
        val context = Context2()
        encodeBlock(input, 0, input.size, context)
        encodeBlock(input, 0, -1, context)

        val output = ByteArray(context.pos - context.readPos)
        readResults(output, 0, output.size, context)
        return output
    }

    protected fun ensureBufferCapacity(minimumCapacity: Int, context: Context2): ByteArray {
        var buffer = context.buffer
        // The buffer is reused only if pos plus the requested bytes fits. Otherwise expandBuffer
        // doubles it once, or allocates 8192 bytes when there is no buffer.
        if (buffer != null && buffer.size >= context.pos + minimumCapacity) {
            return buffer
        }
        buffer = expandBuffer(context)
        return buffer
    }

    fun getEncodedLength(input: ByteArray): Long {
        // Example: unitBytes 3, unitSize 4 and 10 input bytes give 4 units, or 16 bytes. With
        // lineLength 76 and a separator length of 2, the one started line adds 2, for a total of
        // 18.
        var encodedLength = ((input.size + unitBytes - 1) / unitBytes * unitSize).toLong()
        if (lineLength > 0) {
            encodedLength += ((encodedLength + lineLength - 1) / lineLength) * lineSeparatorLength
        }
        return encodedLength
    }

    protected fun getLineLength(): Int = lineLength

    protected fun getPadByte(): Byte = padByte

    protected fun getSpecialByte(): Byte = specialByte

    fun hasBuffer(context: Context2): Boolean = context.buffer != null

    private fun expandBuffer(context: Context2): ByteArray {
        val current = context.buffer
        val newBuffer = if (current != null) {
            ByteArray(current.size * 2).also { copied ->
                System.arraycopy(current, 0, copied, 0, current.size)
            }
        } else {
            ByteArray(getDefaultBufferSize())
        }

        // pos and readPos reset only for a fresh buffer; when the buffer is doubled, the copy
        // keeps the old offsets valid.
        if (context.buffer == null) {
            context.pos = 0
            context.readPos = 0
        }
        context.buffer = newBuffer
        return newBuffer
    }

    private fun getDefaultBufferSize(): Int = DEFAULT_BUFFER_SIZE

    private fun readResults(output: ByteArray?, offset: Int, length: Int, context: Context2): Int {
        if (output == null) {
            return 0
        }
        // A null buffer means nothing was produced or everything was already read, so EOF is
        // reported only once eof is set.
        val buffer = context.buffer ?: return if (context.eof) EOF else 0

        val bytesToCopy = minOf(available(context), length)
        System.arraycopy(buffer, context.readPos, output, offset, bytesToCopy)
        context.readPos += bytesToCopy
        // Dropping the buffer once it is drained makes hasBuffer false and available 0 for later
        // calls.
        if (context.readPos >= context.pos) {
            context.buffer = null
        }
        return bytesToCopy
    }

    companion object {
        const val EOF: Int = -1
        const val PEM_CHUNK_SIZE: Int = 64
        const val MIME_LINE_LENGTH: Int = 76
        protected const val MASK_8BITS: Int = 0xff
        protected const val PAD_DEFAULT: Byte = 61 // '='
        private const val CHUNK_SEPARATOR_LENGTH = 2
        private const val DEFAULT_BUFFER_SIZE = 8192
    }
}
