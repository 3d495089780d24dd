/*
 * Encodes bytes to standard Base64 text and decodes it back, driven by two lookup tables that the
 * init block fills once. DECODE_TABLE maps the 128 ASCII codes to 6-bit values or -1, and
 * ENCODE_TABLE maps 0..63 back to characters. decode first strips spaces, tabs and line breaks in
 * place. It then decodes every full quantum and checks the padding in the last one, returning null
 * rather than throwing on malformed input. encode writes four characters per three bytes and pads
 * the tail with '='.
 */
package com.calvero.common.utils

import java.util.Arrays

internal object Base64Codec {
    private const val TABLE_SIZE = 128
    private const val ALPHABET_SIZE = 64
    private const val BITS_PER_GROUP = 24
    private const val BITS_PER_BYTE = 8
    private const val BITS_PER_SHORT = 16
    private const val BITS_PER_NIBBLE = 4
    private const val HIGH_BIT_MASK = 0x7f.inv()
    private const val PAD_CHAR = '='
    private const val DEBUG = false

    /**
     * Indexed by character code; -1 marks characters outside the alphabet, and isValidBase64Char
     * relies on that value.
     */
    private val DECODE_TABLE: ByteArray
    private val ENCODE_TABLE: CharArray

    init {
        DECODE_TABLE = ByteArray(TABLE_SIZE)
        // Filling with -1 first means every code not set below is rejected, including '=' and
        // whitespace.
        Arrays.fill(DECODE_TABLE, (-1).toByte())
        for (index in 'Z'.code downTo 'A'.code) {
            DECODE_TABLE[index] = (index - 'A'.code).toByte()
        }
        for (index in 'z'.code downTo 'a'.code) {
            DECODE_TABLE[index] = (index - 'a'.code + 26).toByte()
        }
        for (index in '9'.code downTo '0'.code) {
            DECODE_TABLE[index] = (index - '0'.code + 52).toByte()
        }
        DECODE_TABLE['+'.code] = 62
        DECODE_TABLE['/'.code] = 63

        ENCODE_TABLE = CharArray(ALPHABET_SIZE)
        for (index in 0..25) {
            ENCODE_TABLE[index] = ('A'.code + index).toChar()
        }
        var letter = 26
        var value = 0
        while (letter <= 51) {
            ENCODE_TABLE[letter] = ('a'.code + value++).toChar()
            letter++
        }
        var digit = 52
        value = 0
        while (digit <= 61) {
            ENCODE_TABLE[digit] = ('0'.code + value++).toChar()
            digit++
        }
        ENCODE_TABLE[62] = '+'
        ENCODE_TABLE[63] = '/'
    }

    public fun decode(input: String?): ByteArray? {
        if (input == null) {
            return null
        }
        val chars = input.toCharArray()
        val cleanedLength = removeWhitespace(chars)
        // The length is counted after whitespace removal, so "TW E=" with a space still counts as
        // 4 characters.
        if (cleanedLength % 4 != 0) {
            return null
        }
        val quantum = cleanedLength / 4
        // Empty or all-whitespace input decodes to an empty array rather than null.
        if (quantum == 0) {
            return ByteArray(0)
        }

        // Sized for full quanta; a padded last quantum shrinks the result to index*3+1 or
        // index*3+2 bytes.
        val dataBuffer = ByteArray(quantum * 3)
        var scratch = 0
        var index = 0
        var position = 0
        // Every quantum except the last must be four alphabet characters, so padding is accepted
        // only in the final one.
        while (index < quantum - 1) {
            if (!isValidBase64Char(chars[position++]) ||
                !isValidBase64Char(chars[position++]) ||
                !isValidBase64Char(chars[position++]) ||
                !isValidBase64Char(chars[position++])
            ) {
                return null
            }

            val token1 = DECODE_TABLE[chars[position - 4].code].toInt()
            val token2 = DECODE_TABLE[chars[position - 3].code].toInt()
            val token3 = DECODE_TABLE[chars[position - 2].code].toInt()
            val token4 = DECODE_TABLE[chars[position - 1].code].toInt()

            // Four 6-bit values pack into three bytes as 6+2, 4+4 and 2+6 bits; toByte drops the
            // excess high bits left by each shift.
            dataBuffer[scratch++] = ((token1 shl 2) or (token2 shr 4)).toByte()
            dataBuffer[scratch++] = ((((token2 and 15) shl 4) or ((token3 shr 2) and 15))).toByte()
            dataBuffer[scratch++] = ((token3 shl 6) or token4).toByte()
            index++
        }

        if (!isValidBase64Char(chars[position++]) || !isValidBase64Char(chars[position++])) {
            return null
        }

        val token1 = DECODE_TABLE[chars[position - 2].code].toInt()
        val token2 = DECODE_TABLE[chars[position - 1].code].toInt()
        val token3 = chars[position++]
        val token4 = chars[position]

        if (isValidBase64Char(token3) && isValidBase64Char(token4)) {
            val code3 = DECODE_TABLE[token3.code].toInt()
            val code4 = DECODE_TABLE[token4.code].toInt()
            dataBuffer[scratch++] = ((token1 shl 2) or (token2 shr 4)).toByte()
            dataBuffer[scratch++] = ((((token2 and 15) shl 4) or ((code3 shr 2) and 15))).toByte()
            dataBuffer[scratch] = ((code3 shl 6) or code4).toByte()
            return dataBuffer
        }

        // With "==" the last quantum carries one byte, so the low four bits of the second value
        // must be zero. For example, "TQ==" has T=19 and Q=16, giving (19 shl 2) or (16 shr 4) =
        // 77.
        if (isPadChar(token3) && isPadChar(token4)) {
            if ((token2 and 15) != 0) {
                return null
            }
            val shortDecoded = ByteArray(index * 3 + 1)
            System.arraycopy(dataBuffer, 0, shortDecoded, 0, index * 3)
            // scratch equals index*3 here because each loop pass wrote exactly three bytes.
            shortDecoded[scratch] = ((token1 shl 2) or (token2 shr 4)).toByte()
            return shortDecoded
        }

        // With a single '=' two bytes remain, and the low two bits of the third value must be
        // zero. A pad followed by a data character falls through to null.
        if (isValidBase64Char(token3) && isPadChar(token4)) {
            val code3 = DECODE_TABLE[token3.code].toInt()
            if ((code3 and 3) != 0) {
                return null
            }
            val extended = ByteArray(index * 3 + 2)
            System.arraycopy(dataBuffer, 0, extended, 0, index * 3)
            extended[scratch++] = ((token1 shl 2) or (token2 shr 4)).toByte()
            extended[scratch] = ((((token2 and 15) shl 4) or ((code3 shr 2) and 15))).toByte()
            return extended
        }

        return null
    }

    public fun encode(binaryData: ByteArray?): String? {
        if (binaryData == null) {
            return null
        }
        // The bits not in a full 24-bit group are 0, 8 or 16 because the input is whole bytes. For
        // example, 4 bytes give 32 bits, one group and a leftover of 8, so 8 characters ending in
        // "==".
        val fullBits = binaryData.size * BITS_PER_BYTE
        if (fullBits == 0) {
            return ""
        }

        val leftover = fullBits % BITS_PER_GROUP
        val groups = fullBits / BITS_PER_GROUP
        val chars = CharArray((if (leftover != 0) groups + 1 else groups) * 4)

        var source = 0
        var target = 0
        var index = 0
        while (index < groups) {
            val first = binaryData[source++].toInt()
            val second = binaryData[source++].toInt()
            val third = binaryData[source++].toInt()

            // first and 3 keeps the low two bits of the first byte, which become the high bits of
            // the second character.
            val lower3bits = first and 3
            val leftNibble = second and 15
            val leftSixBits = first shr 2
            val upperNibble = second shr 4
            val threeBitGroup = third shr 6

            // Clear the sign-extended high bits of negative bytes
            val normalizedLeftSix = (if ((first and HIGH_BIT_MASK) != 0) leftSixBits xor 192 else leftSixBits).toByte().toInt()
            // Kotlin shr is arithmetic, so a negative byte such as 0xFF arrives as -1, and -1 shr
            // 4 stays -1. xor 240 followed by toByte leaves 15, the true upper nibble;
            // HIGH_BIT_MASK detects those negative values.
            val normalizedUpper = (if ((second and HIGH_BIT_MASK) != 0) upperNibble xor 240 else upperNibble).toByte().toInt()
            val normalizedThree = (if ((third and HIGH_BIT_MASK) != 0) threeBitGroup xor 252 else threeBitGroup).toByte().toInt()

            chars[target++] = ENCODE_TABLE[normalizedLeftSix]
            chars[target++] = ENCODE_TABLE[(lower3bits shl 4) or normalizedUpper]
            chars[target++] = ENCODE_TABLE[(leftNibble shl 2) or normalizedThree]
            chars[target++] = ENCODE_TABLE[third and 63]
            index++
        }

        // A leftover of 8 writes two characters plus "=", a leftover of 16 writes three plus one
        // "=", and a leftover of 0 needs nothing.
        when (leftover) {
            8 -> {
                val first = binaryData[source].toInt()
                val lower3bits = first and 3
                val leftSixBits = first shr 2
                val normalizedLeftSix = (if ((first and HIGH_BIT_MASK) != 0) leftSixBits xor 192 else leftSixBits).toByte().toInt()
                chars[target++] = ENCODE_TABLE[normalizedLeftSix]
                chars[target++] = ENCODE_TABLE[lower3bits shl 4]
                chars[target++] = PAD_CHAR
                chars[target] = PAD_CHAR
            }
            16 -> {
                val first = binaryData[source++].toInt()
                val second = binaryData[source++].toInt()
                val lower3bits = first and 3
                val leftNibble = second and 15
                val leftSixBits = first shr 2
                val upperNibble = second shr 4
                val normalizedLeftSix = (if ((first and HIGH_BIT_MASK) != 0) leftSixBits xor 192 else leftSixBits).toByte().toInt()
                val normalizedUpper = (if ((second and HIGH_BIT_MASK) != 0) upperNibble xor 240 else upperNibble).toByte().toInt()
                chars[target++] = ENCODE_TABLE[normalizedLeftSix]
                chars[target++] = ENCODE_TABLE[(lower3bits shl 4) or normalizedUpper]
                chars[target++] = ENCODE_TABLE[leftNibble shl 2]
                chars[target] = PAD_CHAR
            }
        }

        return String(chars)
    }

    private fun isPadChar(char: Char): Boolean = char == PAD_CHAR

    /**
     * Codes 128 and above would fall outside the 128-entry table, so they are rejected before the
     * lookup.
     */
    private fun isValidBase64Char(char: Char): Boolean =
        char.code < TABLE_SIZE && DECODE_TABLE[char.code].toInt() != -1

    private fun isWhitespace(char: Char): Boolean =
        char == ' ' || char == '\r' || char == '\n' || char == '\t'

    /**
     * Moves non-whitespace characters to the front of the same array and returns their count;
     * characters past that count are stale, and decode never reads them.
     */
    private fun removeWhitespace(chars: CharArray?): Int {
        if (chars == null) {
            return 0
        }
        var writeIndex = 0
        for (readIndex in chars.indices) {
            if (!isWhitespace(chars[readIndex])) {
                chars[writeIndex++] = chars[readIndex]
            }
        }
        return writeIndex
    }
}
