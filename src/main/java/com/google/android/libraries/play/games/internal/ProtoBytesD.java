/*
 * Message wrapper whose starting instance is DefaultBytesD's default, passed up to ProtoBytesBase.
 */
package com.google.android.libraries.play.games.internal;

public final class ProtoBytesD extends ProtoBytesBase implements ProtoMessageType
{
  public ProtoBytesD(byte[] message)
  {
    super(
        DefaultBytesD.getDefaultInstance());
  }

  public ProtoBytesD() {
    super(null);
    throw null;
  }
}
