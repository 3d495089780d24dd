/*
 * Message wrapper whose starting instance is DefaultBytesT's default, passed up to ProtoBytesBase.
 */
package com.google.android.libraries.play.games.internal;

public final class ProtoBytesT extends ProtoBytesBase implements ProtoMessageType
{
  public ProtoBytesT(byte[] message)
  {
    super(
        DefaultBytesT.getDefaultInstance());
  }

  public ProtoBytesT() {
    super(null);
    throw null;
  }
}
