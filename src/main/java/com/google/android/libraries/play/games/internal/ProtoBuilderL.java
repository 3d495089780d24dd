/*
 * Fluent builder that starts from ProtoBuilderTarget's default instance and forwards each field
 * change to the held instance, returning itself so calls can be chained. Every setter and add
 * method first calls build() and only then casts instance to ProtoBuilderTarget and changes it.
 * The cast assumes the inherited instance is always a ProtoBuilderTarget, which the constructors
 * set up.
 */
package com.google.android.libraries.play.games.internal;

public final class ProtoBuilderL extends ProtoBytesBase implements ProtoMessageType
{
  public ProtoBuilderL(byte[] message)
  {
    super(
        ProtoBuilderTarget.getDefaultInstance());
  }

  public final ProtoBuilderL setScaleMode(int scaleMode)
  {
    // build() must come before the cast and the write; keep this call-then-mutate order in any
    // setter added here.
    build();
    ((ProtoBuilderTarget) instance).setScaleMode(scaleMode);
    return this;
  }

  public final ProtoBuilderL setTimestampMicros(long timestampMicros)
  {
    build();
    ((ProtoBuilderTarget) instance).setTimestampMicros(timestampMicros);
    return this;
  }

  public final ProtoBuilderL setWidthPx(int widthPx)
  {
    build();
    ((ProtoBuilderTarget) instance).setWidthPx(widthPx);
    return this;
  }

  public final ProtoBuilderL setHeightPx(int heightPx)
  {
    build();
    ((ProtoBuilderTarget) instance).setHeightPx(heightPx);
    return this;
  }

  public final ProtoBuilderL setDensityDpi(int densityDpi)
  {
    build();
    ((ProtoBuilderTarget) instance).setDensityDpi(densityDpi);
    return this;
  }

  public final ProtoBuilderL setOrientation(int orientation)
  {
    build();
    ((ProtoBuilderTarget) instance).setOrientation(orientation);
    return this;
  }

  /**
   * The add methods pass one value per call to the target, in contrast to the set methods above
   * that pass a single scalar.
   */
  public final ProtoBuilderL addFirstList(int firstList)
  {
    build();
    ((ProtoBuilderTarget) instance).addFirstList(firstList);
    return this;
  }

  public final ProtoBuilderL addSecondList(int secondList)
  {
    build();
    ((ProtoBuilderTarget) instance).addSecondList(secondList);
    return this;
  }

  public ProtoBuilderL() {
    super(null);
    throw null;
  }
}
