/*
 * Message wrapper whose starting instance is DefaultBytesR's default, passed up to ProtoBytesBase.
 */
package com.google.android.libraries.play.games.internal;

public final class ProtoBytesR extends ProtoBytesBase implements ProtoMessageType
{
  public ProtoBytesR(byte[] message)
  {
    super(
        DefaultBytesR.getDefaultInstance());
  }

  public ProtoBytesR() {
    super(null);
    throw null;
  }
}
