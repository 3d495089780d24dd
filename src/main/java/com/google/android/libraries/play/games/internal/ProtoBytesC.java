/*
 * Message wrapper whose starting instance is DefaultBytesC's default, passed up to ProtoBytesBase.
 */
package com.google.android.libraries.play.games.internal;

public final class ProtoBytesC extends ProtoBytesBase implements ProtoMessageType
{
  public ProtoBytesC(byte[] message)
  {
    super(
        DefaultBytesC.getDefaultInstance());
  }

  public ProtoBytesC() {
    super(null);
    throw null;
  }
}
