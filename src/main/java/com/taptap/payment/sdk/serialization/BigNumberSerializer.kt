/*
 * Lets a BigDecimal be written and read as any single kotlinx.serialization primitive. Each nested
 * object implements Base with its own kind. Its serialize narrows the decimal to that primitive,
 * and its deserialize widens the decoded primitive back to BigDecimal. Integer kinds pass through
 * Long or Int, floating kinds through the number's decimal text, and the string kind keeps every
 * digit.
 */
package com.taptap.payment.sdk.serialization

import java.math.BigDecimal

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * A serializer for a [BigDecimal] number. Each `Base` serializer will serialize this number as if
 * its kind was that of the derived serializer. This means that using `SHORT` will serialize the
 * BigDecimal as a `Short`.
 */
object BigNumberSerializer {
  interface Base : KSerializer<BigDecimal> {
    val kind: PrimitiveKind
    /**
     * Built from kind on each access, so the serial name joins "BigNumber" with the kind and
     * differs for each variant.
     */
    override val descriptor: SerialDescriptor
      get() = PrimitiveSerialDescriptor("BigNumber$kind", kind)
  }

  internal object BYTE : Base {
    override val kind = PrimitiveKind.BYTE
    /**
     * Widened to Long first, because Kotlin offers toBigDecimal for Int and Long but not for Byte.
     */
    override fun deserialize(decoder: Decoder): BigDecimal = decoder.decodeByte().toLong().toBigDecimal()

    override fun serialize(
      encoder: Encoder,
      value: BigDecimal,
    ) {
      encoder.encodeByte(value.toByte())
    }
  }

  internal object SHORT : Base {
    override val kind = PrimitiveKind.SHORT

    override fun deserialize(decoder: Decoder): BigDecimal = decoder.decodeShort().toLong().toBigDecimal()

    override fun serialize(
      encoder: Encoder,
      value: BigDecimal,
    ) {
      encoder.encodeShort(value.toShort())
    }
  }

  internal object INT : Base {
    override val kind = PrimitiveKind.INT

    override fun deserialize(decoder: Decoder) = decoder.decodeInt().toBigDecimal()

    override fun serialize(
      encoder: Encoder,
      value: BigDecimal,
    ) {
      // BigDecimal.toInt drops any fraction, so 3.7 is written as 3, and values beyond Int range
      // keep only their low-order bits.
      encoder.encodeInt(value.toInt())
    }
  }

  internal object LONG : Base {
    override val kind = PrimitiveKind.LONG
    override fun deserialize(decoder: Decoder): BigDecimal = decoder.decodeLong().toBigDecimal()

    override fun serialize(
      encoder: Encoder,
      value: BigDecimal,
    ) {
      encoder.encodeLong(value.toLong())
    }
  }

  internal object FLOAT : Base {
    override val kind = PrimitiveKind.FLOAT
    /**
     * Going through the float's shortest text turns 0.1f into 0.1, rather than the longer exact
     * binary value that BigDecimal(Double) would give.
     */
    override fun deserialize(decoder: Decoder): BigDecimal = BigDecimal(decoder.decodeFloat().toString())

    override fun serialize(
      encoder: Encoder,
      value: BigDecimal,
    ) {
      encoder.encodeFloat(value.toFloat())
    }
  }

  internal object DOUBLE : Base {
    override val kind = PrimitiveKind.DOUBLE
    override fun deserialize(decoder: Decoder): BigDecimal = BigDecimal(decoder.decodeDouble().toString())

    override fun serialize(
      encoder: Encoder,
      value: BigDecimal,
    ) {
      encoder.encodeDouble(value.toDouble())
    }
  }

  internal object STRING : Base {
    override val kind = PrimitiveKind.STRING
    override fun deserialize(decoder: Decoder): BigDecimal = BigDecimal(decoder.decodeString())

    override fun serialize(
      encoder: Encoder,
      value: BigDecimal,
    ) {
      // toPlainString avoids exponent form, so 1E+3 is sent as "1000"; the string constructor used
      // on read accepts either form.
      encoder.encodeString(value.toPlainString())
    }
  }
}
