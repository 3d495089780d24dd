/*
 * Memory accessor over Unsafe. Byte and boolean access go to MemoryAccessorOps helpers, chosen on
 * each call by the IS_BIG_ENDIAN flag. Float and double reuse Unsafe int and long access and
 * convert between raw bits and values. With a null target Unsafe reads the offset as an absolute
 * address, so offsets must match the target.
 */
package com.google.android.libraries.play.games.internal;

import sun.misc.Unsafe;

/** A {@link MemoryAccessor} that uses {@link Unsafe}. */
public final class UnsafeMemoryAccessor extends MemoryAccessor {
  public UnsafeMemoryAccessor(Unsafe unsafe) {
    super(unsafe);
  }

  @Override
  public final void putByte(Object data, long offset, byte value) {
    // The byte order check runs on every write; both branches take the same target, offset and
    // value.
    if (MemoryAccessorOps.IS_BIG_ENDIAN) {
      MemoryAccessorOps.putByteBigEndian(data, offset, value);
    } else {
      MemoryAccessorOps.putByteLittleEndian(data, offset, value);
    }
  }

  @Override
  public final boolean getBoolean(Object target, long offset) {
    return MemoryAccessorOps.IS_BIG_ENDIAN
        ? MemoryAccessorOps.getBooleanBigEndian(target, offset)
        : MemoryAccessorOps.getBooleanLittleEndian(target, offset);
  }

  @Override
  public final void putBoolean(Object target, long offset, boolean value) {
    if (MemoryAccessorOps.IS_BIG_ENDIAN) {
      MemoryAccessorOps.putBooleanBigEndian(target, offset, value);
    } else {
      MemoryAccessorOps.putBooleanLittleEndian(target, offset, value);
    }
  }

  @Override
  public final float getFloat(Object target, long offset) {
    // Reads four raw bytes as an int and reinterprets them as a float, so the stored bit pattern
    // decides the value.
    return Float.intBitsToFloat(unsafe.getInt(target, offset));
  }

  @Override
  public final void putFloat(Object target, long offset, float value) {
    // floatToIntBits folds every NaN into the single canonical pattern 0x7fc00000, so a NaN
    // payload is not kept on write.
    unsafe.putInt(target, offset, Float.floatToIntBits(value));
  }

  @Override
  public final double getDouble(Object target, long offset) {
    // Reads eight raw bytes as a long and reinterprets them as a double.
    return Double.longBitsToDouble(unsafe.getLong(target, offset));
  }

  @Override
  public final void putDouble(Object target, long offset, double value) {
    // doubleToLongBits folds every NaN into the canonical pattern 0x7ff8000000000000L before the
    // eight bytes are stored.
    unsafe.putLong(target, offset, Double.doubleToLongBits(value));
  }
}
